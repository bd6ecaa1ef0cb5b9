package de.calbezo.core.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.res.StringRes;

/**
 * Picking a notification sound and keeping a copy of it in the app's storage.
 */
public final class RingtoneHelper {

  /** The request code of the picker; its result comes back to the activity under this code. */
  private static final int REQUEST_CODE_PICK_SOUND = 89;

  private RingtoneHelper() {
  }

  /**
   * Opens the system sound picker for the given RingtoneManager type (e.g. TYPE_NOTIFICATION).
   * The picked URI comes back as EXTRA_RINGTONE_PICKED_URI.
   */
  public static void pickSound(Activity activity, int ringtoneType) {
    Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
        .putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, ringtoneType)
        .putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, activity.getString(StringRes.audio_selection))
        .putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false)
        .putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
    activity.startActivityForResult(intent, REQUEST_CODE_PICK_SOUND);
  }

  /**
   * Copies the sound into the app's storage under the given name, replacing an earlier copy. A
   * system sound (from the picker) is read through the ringtone's actual URI.
   */
  public static void saveSound(Uri soundUri, String name, Context context, boolean systemUri) throws IOException {
    Uri source = systemUri ? resolveSystemUri(context, soundUri) : soundUri;
    File file = new File(AppStorage.getDirectory(), name);
    try (InputStream in = context.getContentResolver().openInputStream(source);
         OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
      if (in == null) {
        throw new FileNotFoundException("Cannot read " + source);
      }
      byte[] buffer = new byte[8192];
      int read;
      while ((read = in.read(buffer)) != -1) {
        out.write(buffer, 0, read);
      }
    }
  }

  /**
   * A picked default sound (e.g. content://settings/system/notification_sound) stands for the
   * actual ringtone, which is what gets copied.
   */
  private static Uri resolveSystemUri(Context context, Uri soundUri) {
    int type = RingtoneManager.getDefaultType(soundUri);
    if (type != -1) {
      Uri actual = RingtoneManager.getActualDefaultRingtoneUri(context, type);
      if (actual != null) {
        return actual;
      }
    }
    return soundUri;
  }
}
