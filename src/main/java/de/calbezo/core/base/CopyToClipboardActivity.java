package de.calbezo.core.base;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * A screen-less activity that copies the text from its intent to the clipboard, shows the success
 * message (or the error message when the clipboard is not available) and finishes. Other apps'
 * share sheets can offer it as "copy".
 */
public class CopyToClipboardActivity extends Activity {

  private static final String EXTRA_TEXT = "text";
  private static final String EXTRA_SUCCESS_RES = "success_res";
  private static final String EXTRA_ERROR_RES = "error_res";

  public static Intent createIntent(Context context, String text, int successResId, int errorResId) {
    return new Intent(context, CopyToClipboardActivity.class)
        .putExtra(EXTRA_TEXT, text)
        .putExtra(EXTRA_SUCCESS_RES, successResId)
        .putExtra(EXTRA_ERROR_RES, errorResId);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    String text = intent.getStringExtra(EXTRA_TEXT);
    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    if (clipboard != null && text != null) {
      clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
      ImageClickHelper.showToast(getApplicationContext(), intent.getIntExtra(EXTRA_SUCCESS_RES, 0));
    } else {
      ImageClickHelper.showToast(getApplicationContext(), intent.getIntExtra(EXTRA_ERROR_RES, 0));
    }
    finish();
  }
}
