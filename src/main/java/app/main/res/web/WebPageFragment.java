package app.main.res.web;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.res.R;

import de.calbezo.core.ui.fragment.ScreenFragment;

/**
 * A page that shows web content: a page at a URL (showHtml with an address) or HTML of its own
 * (showHtml, loadHtml). A header line can show above it (getHeader), and a text while it has
 * nothing to show (getEmptyText).
 */
public abstract class WebPageFragment extends ScreenFragment {

    private WebView webView;
    private View progressView;
    private TextView headerView;
    private TextView emptyView;

    /** The line above the content; null shows none. */
    protected String getHeader() {
        return null;
    }

    /** The text shown while there is no content; null shows none. */
    protected String getEmptyText() {
        return null;
    }

    /** Shows that the content could not be loaded. */
    protected void showError() {
        showLoaded();
        if (emptyView != null) {
            emptyView.setText(app.res.StringRes.app_error_default);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_web_page;
    }

    /** The title of the loaded page. */
    @Override
    public String getTitle() {
        return webView != null ? webView.getTitle() : null;
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        webView = view.findViewById(R.id.wvContent);
        progressView = view.findViewById(R.id.progress);
        headerView = view.findViewById(R.id.tvHeader);
        emptyView = view.findViewById(R.id.tvEmpty);
        if (webView != null) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    showLoaded();
                }
            });
        }
        if (headerView != null) {
            String header = getHeader();
            headerView.setText(header);
            headerView.setVisibility(header != null ? View.VISIBLE : View.GONE);
        }
        if (emptyView != null) {
            String empty = getEmptyText();
            emptyView.setText(empty);
            emptyView.setVisibility(empty != null ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        webView = null;
        progressView = null;
        headerView = null;
        emptyView = null;
        super.onDestroyView();
    }

    /** Shows the progress until the next content has loaded. */
    public void showLoading() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    private void showLoaded() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    /** Shows the page at an address, or the given HTML. */
    public void showHtml(String content) {
        if (content != null && (content.startsWith("http://") || content.startsWith("https://"))) {
            if (webView != null) {
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                webView.loadUrl(content);
            }
        } else {
            loadHtml(null, content);
        }
    }

    /** Shows HTML; its relative links resolve against the base address. */
    public void loadHtml(String baseUrl, String html) {
        if (webView == null) {
            return;
        }
        if (emptyView != null) {
            emptyView.setVisibility(html == null ? View.VISIBLE : View.GONE);
        }
        webView.loadDataWithBaseURL(baseUrl, html != null ? html : "", "text/html", "utf-8", null);
        showLoaded();
    }
}
