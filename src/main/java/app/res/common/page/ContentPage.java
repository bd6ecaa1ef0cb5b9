package app.res.common.page;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;

import app.res.R;

import de.calbezo.core.ui.base.ToolbarActivity;
import de.calbezo.core.ui.fragment.DetailPager;
import de.calbezo.core.ui.fragment.ScreenFragment;

/**
 * A page that shows one item of a list (its list key "text" and its id "item") with a text
 * content. Links in the content go to handleUrl. The page keeps the space of the header above
 * (getHeaderOffset) and of the system bar below (getExtraPadding) free, and follows the scrolling
 * of its activity's app bar (onOffsetChanged).
 */
public abstract class ContentPage extends ScreenFragment implements AppBarLayout.OnOffsetChangedListener {

    private AppBarLayout appBar;

    /** Reads the item the page shows from its arguments; runs before the view exists. */
    public void loadItem(Bundle args) {
    }

    /** The space above the content: the pager's offset, or the toolbar; -1 keeps none. */
    protected int getHeaderOffset() {
        Fragment parent = getParentFragment();
        return parent instanceof DetailPager ? ((DetailPager<?>) parent).getPageOffset()
                : ToolbarActivity.getToolbarHeight();
    }

    /** The space below the content: the system bar. */
    protected int getExtraPadding() {
        return getBottomInset();
    }

    /** Whether the content starts below the toolbar. */
    public boolean hasToolbarOffset() {
        return getHeaderOffset() > 0;
    }

    /** The toolbar title while the page shows; null keeps the title. */
    protected String getToolbarTitle() {
        return null;
    }

    /** Whether the activity's header shows the item; else the page shows its title itself. */
    public boolean shouldShowHeader() {
        return true;
    }

    public boolean showsTitle() {
        return !shouldShowHeader();
    }

    /** Opens a link of the content; the default opens it in another app. */
    protected void handleUrl(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            showMessage(app.res.StringRes.app_error_open_url_failed);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_content_page;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadItem(getArguments());
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        View content = view.findViewById(R.id.llContent);
        if (content == null) {
            content = view;
        }
        int top = Math.max(0, getHeaderOffset());
        content.setPadding(content.getPaddingLeft(), content.getPaddingTop() + top,
                content.getPaddingRight(), content.getPaddingBottom() + Math.max(0, getExtraPadding()));
        TextView text = view.findViewById(R.id.tvContent);
        if (text != null) {
            text.setMovementMethod(new LinkMovementMethod() {
                @Override
                public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                        if (widget.getLayout() != null) {
                            int line = widget.getLayout().getLineForVertical(y);
                            int offset = widget.getLayout().getOffsetForHorizontal(line, x);
                            URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
                            if (links.length > 0) {
                                handleUrl(links[0].getURL());
                                return true;
                            }
                        }
                    }
                    return super.onTouchEvent(widget, buffer, event);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            appBar = getActivity().findViewById(R.id.appBar);
            if (appBar != null) {
                appBar.addOnOffsetChangedListener(this);
            }
        }
        if (getToolbarTitle() != null && getToolbar() != null) {
            getToolbar().setTitle(getToolbarTitle());
        }
    }

    @Override
    public void onPause() {
        if (appBar != null) {
            appBar.removeOnOffsetChangedListener(this);
            appBar = null;
        }
        super.onPause();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
    }

    /** Shows the content text; its links go to handleUrl. */
    public void setContentText(CharSequence content) {
        TextView text = getView() != null ? (TextView) getView().findViewById(R.id.tvContent) : null;
        if (text != null) {
            text.setText(content);
        }
    }

    /** Shows HTML: in the page's web view where it has one, else as the content text. */
    public void loadHtml(String html) {
        View web = getView() != null ? getView().findViewById(R.id.wvContent) : null;
        if (web instanceof WebView) {
            ((WebView) web).loadDataWithBaseURL(null, html != null ? html : "", "text/html", "utf-8", null);
        } else {
            setContentText(html != null ? Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT) : null);
        }
    }

    /** The progress shown while the content loads. */
    public View getProgressView() {
        return getView() != null ? getView().findViewById(R.id.progress) : null;
    }
}
