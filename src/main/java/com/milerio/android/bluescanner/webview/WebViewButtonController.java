/*
 * Makes a WebView act as a push button by swapping between up, down and disabled HTML pages.
 * create installs the controller as the view's touch listener, falls back to the up page for any
 * missing page, and shows the first page. onTouch moves between UP and DOWN on down, up and cancel
 * events and calls the click listener only on up. Each state change reloads the view. The disabled
 * page is chosen whenever the view reports itself disabled at the moment of a reload.
 */
package com.milerio.android.bluescanner.webview;

import android.os.Build;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerFactory;

import java.nio.charset.Charset;

/**
 * Web View button controller
 */
public final class WebViewButtonController
implements
    View.OnTouchListener
{

    protected static Logger log = LoggerFactory.getLogger("TEC-IT WebViewButtonController");

    private WebView webView;

    private String upHtml;

    private String downHtml;

    private String disabledHtml;

    /**
     * Null means touches change the page but no click is reported.
     */
    private ButtonClickListener listener;

    /**
     * Starts as UP; only onTouch changes it.
     */
    private TouchState state;

    private WebViewButtonController(WebView webView, String initialPayload)
    {
        this.webView = webView;
        this.upHtml = initialPayload;
        this.disabledHtml = initialPayload;
        this.downHtml = initialPayload;
        this.listener = null;
        // A View holds one touch listener, so any listener set on this WebView before is replaced.
        this.webView.setOnTouchListener(this);
        this.state = TouchState.UP;
    }

    public static WebViewButtonController create(WebView webView, String upPayload, String downPayload, String disabledPayload)
    {
        WebViewButtonController result = new WebViewButtonController(
                webView,
                upPayload
        );

        // A null page keeps the up page set by the constructor.
        if (downPayload != null)
        {
            result.downHtml = downPayload;
        }
        if (disabledPayload != null)
        {
            result.disabledHtml = disabledPayload;
        }
        result.updateView();

        return result;
    }

    /**
     * Set a click listener
     *
     * @param listener the listener to set
     */
    public void setListener(ButtonClickListener listener)
    {
        this.listener = listener;
    }

    /**
     * @see View.OnTouchListener#onTouch(View, MotionEvent)
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Only DOWN, UP and CANCEL change the state. Returning true consumes just those events, and
        // the rest reach the WebView.
        boolean changed = false;
        // getAction includes the pointer index for secondary pointers, so those events end in the
        // default branch.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                log.debug("-- MotionEvent --> ACTION_DOWN");
                state = TouchState.DOWN;
                changed = true;
            }
            break;
            case MotionEvent.ACTION_UP:
            {
                log.debug("-- MotionEvent --> ACTION_UP");
                state = TouchState.UP;
                changed = true;
                if (listener != null)
                {
                    // Called before updateView below, so the down page is still shown while the
                    // listener runs; any ACTION_UP fires it, wherever the finger lifts.
                    listener.onClick(webView);
                }
            }
            break;
            case MotionEvent.ACTION_CANCEL:
            {
                log.debug("-- MotionEvent --> ACTION_CANCEL");
                // Cancel returns to UP without a click.
                state = TouchState.UP;
                changed = true;
            }
            break;
            case MotionEvent.ACTION_MOVE:
            {
                log.debug("-- MotionEvent --> ACTION_MOVE");
            }
            break;
            default:
            {
                log.debug("-- MotionEvent --> other action: %d", event.getAction());
            }
            break;
        }
        if (changed)
        {
            updateView();
        }
        return changed;
    }

    private synchronized void updateView()
    {
        String html;
        // isEnabled is read on every reload, so a change to the enabled flag shows only at the
        // next reload.
        if (webView.isEnabled())
        {
            switch (state)
            {
                case UP:
                {
                    html = upHtml;
                }
                break;
                case DOWN:
                {
                    html = downHtml;
                }
                break;
                default:
                {
                    // With only UP and DOWN in TouchState, this branch is not reached.
                    throw new IllegalArgumentException(String.format("Unhandled Touch State: %s", state.name()));
                }
            }
        }
        else
        {
            html = disabledHtml;
        }

        if (webView != null)
        {
            // Base64, so that the '#' of the colours is not taken as the start of a URL fragment
            String data = Base64.encodeToString(html.getBytes(Charset.forName("UTF-8")), Base64.NO_PADDING);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            {
                // clear the previous page before loading the new content
                webView.loadUrl("about:blank");
                webView.loadData(data, "text/html; charset=utf-8", "base64");
            }
            else
            {
                // call reload() after loading page
                webView.loadData(data, "text/html; charset=utf-8", "base64");
                webView.reload();
            }
        }
    }

}
