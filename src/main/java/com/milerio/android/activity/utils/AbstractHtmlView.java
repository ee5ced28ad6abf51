/*
 * Base activity that shows an HTML page from the app's assets in a WebView. The page name comes
 * from the constructor or the requested_page_key intent extra. Unless the deprecated constructor
 * set the location, onCreate uses the first of the localized, default and English html directories
 * that holds the page. The file is read as text, passed through processHtml, and loaded with that
 * directory as base URL so relative links resolve; onHtmlLoaded and onContentLoaded run after
 * that. WebView state survives recreation, and the back key walks the WebView history.
 */
package com.milerio.android.activity.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.milerio.android.TApplication;
import com.milerio.android.f.AssetChecker;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractHtmlView extends Activity
        implements View.OnClickListener {

    /**
     * One logger is shared by every subclass instance.
     */
    protected static Logger logger = LoggerFactory.getLogger("HTML Viewer");

    private int layoutId;
    private int webViewId;
    /**
     * A file URL for the same directory as basePath; while it is null, onCreate searches for the
     * directory.
     */
    private String baseUrl;
    /**
     * Asset-relative directory, ending in '/', that is prefixed to the page name when reading the
     * file.
     */
    private String basePath;
    private String requestedPage;
    private String encoding;

    private WebView webView;

    @Deprecated
    protected AbstractHtmlView(final String assetName, final int layoutId, final int webViewId,
            final String page, final String encoding) {
        this(layoutId, webViewId, page, encoding);
        this.baseUrl = TApplication.getAssetUrl(assetName);
        this.basePath = TApplication.getHtmlAssetDir(assetName);
    }

    protected AbstractHtmlView(final int layoutId, final int webViewId, final String page,
            final String encoding) {
        super();
        this.layoutId = layoutId;
        this.webViewId = webViewId;
        // With null arguments the page is "index.html" and the text is decoded as UTF-8.
        this.requestedPage = (page == null) ? "index.html" : page;
        this.encoding = (encoding == null) ? "UTF-8" : encoding;
    }

    protected final Button findButton(final int resourceId) {
        final Button button = (Button) this.findViewById(resourceId);
        // Fails at once with the missing id instead of a later bare null dereference; the button
        // also reports clicks to this activity's onClick.
        if (button == null) {
            throw new NullPointerException(
                    String.format("Internal Error: Cannot find button with id %d", resourceId));
        }
        button.setOnClickListener(this);
        return button;
    }

    /* Reads a text file from the assets; returns null if it cannot be read */
    private String readAssetText(final String pageName, final String encoding) {
        String text = null;
        final ByteArrayOutputStream collector = new ByteArrayOutputStream();
        InputStream reader = null;
        try {
            reader = getAssets().open(pageName);
            final byte[] buffer = new byte[1024];
            int bytesRead;
            // read returns -1 at end of stream, which ends the loop; a read of 0 bytes writes
            // nothing and keeps reading.
            do {
                bytesRead = reader.read(buffer);
                if (bytesRead > 0) {
                    collector.write(buffer, 0, bytesRead);
                }
            } while (bytesRead >= 0);
            // An unknown encoding name throws UnsupportedEncodingException, an IOException, so it
            // is logged like a missing file and text stays null.
            text = collector.toString(encoding);
        } catch (IOException e) {
            logger.error("Internal Error: Cannot read HTML file '%s' from the assets.", e,
                    pageName);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                collector.close();
            } catch (IOException e) {
                logger.error("Internal Error: Cannot close HTML file '%s'.", e, pageName);
            }
        }
        // Null when the asset is missing or unreadable; that null is what processHtml then
        // receives.
        return text;
    }

    /* can be overridden to modify the content after loading it */
    protected String processHtml(final String htmlContent) {
        return htmlContent;
    }

    protected void onContentLoaded() {
        // Empty action
    }

    protected HtmlViewClient createWebViewClient() {
        return new HtmlViewClient(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page from the intent replaces the constructor's page before its directory is chosen.
        final Intent intent = getIntent();
        if (intent != null) {
            final String page = intent.getStringExtra("requested_page_key");
            if (page != null && page.length() > 0) {
                this.requestedPage = page;
            }
        }
        if (this.baseUrl == null) {
            // use the first HTML directory containing the page, localized one first
            final Context context = getBaseContext();
            final String page = this.requestedPage;
            final List<String> dirs = new ArrayList<String>();
            // With locale code "de" this checks "html-de/" first, then "html/", then "html-en/".
            dirs.add("html-" + TApplication.getLocaleCode() + "/");
            dirs.add("html/");
            dirs.add("html-en/");
            // Used when no directory holds the page, so the later read fails and logs an error.
            String path = "html/";
            for (final String dir : dirs) {
                if (AssetChecker.assetExists(context, dir + page)) {
                    path = dir;
                    break;
                }
            }
            this.basePath = path;
            this.baseUrl = "file:///android_asset/" + this.basePath;
        }
        this.setContentView(this.layoutId);
        this.webView = (WebView) this.findViewById(this.webViewId);
        this.webView.setWebViewClient(this.createWebViewClient());

        final String text = this.readAssetText(this.basePath + this.requestedPage, this.encoding);
        // A saved WebView state brings back its pages and history instead of the first page.
        if (savedInstanceState != null && savedInstanceState.getBoolean("webview_state_present")) {
            this.webView.restoreState(savedInstanceState);
        } else {
            this.webView.loadDataWithBaseURL(this.baseUrl, this.processHtml(text), "text/html",
                    this.encoding, null);
        }

        // Both hooks run right after the load is requested, which does not wait for the WebView to
        // finish rendering.
        this.onHtmlLoaded();
        this.onContentLoaded();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // WebView state is saved only once it has a URL. The flag marks that outState holds it,
        // and onCreate restores it.
        final String url = this.webView.getUrl();
        // An empty or null URL means no page is loaded yet, so no flag is set and onCreate loads
        // the page afresh.
        if (url != null && url.length() > 0) {
            this.webView.saveState(outState);
            outState.putBoolean("webview_state_present", true);
        }
    }

    /* The back key navigates back in the WebView history */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Without history to return to, the key goes to the activity's default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * @return The internal web view.
     */
    protected final WebView getWebView() {
        return this.webView;
    }

    /** Called after the HTML page was loaded into the web view. */
    protected abstract void onHtmlLoaded();
}
