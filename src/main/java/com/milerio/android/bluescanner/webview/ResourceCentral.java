/*
 * Keeps one process-wide holder of four theme colours read from the application resources, plus a
 * static helper that turns a WebView into a button. initialize must run once before getInstance: a
 * second initialize throws IllegalStateException, and getInstance before it throws
 * NullPointerException. loadButton builds the normal page, derives pressed and disabled pages from
 * the same builder settings, and hands all three to a controller that takes over the view's touch
 * handling.
 */
package com.milerio.android.bluescanner.webview;

import android.content.Context;
import android.content.res.Resources;
import android.webkit.WebView;

import com.milerio.android.bluescanner.Colors;

public final class ResourceCentral
{

    /**
     * Set once by initialize and never cleared.
     */
    private static ResourceCentral instance = null;

    private Context appContext;

    private int primaryColor;

    private int secondaryColor;

    private int accentColor;

    private int borderColor;

    /**
     * Private constructor for ResourceCentral instance
     *
     * @param context
     */
    private ResourceCentral(Context context)
    {
        // Only the application context is kept, since the static instance outlives any single
        // activity.
        appContext = context.getApplicationContext();
    }

    /**
     * This method should be called before getInstance is called.
     */
    public static ResourceCentral initialize(Context context)
    {
        if (instance != null)
        {
            throw new IllegalStateException("Internal Error: ResourceCentral already created");
        }

        instance = new ResourceCentral(context);

        Resources rsrcs = instance.appContext.getResources();
        // The getters return these stored ARGB ints without reading the resources again.
        instance.primaryColor = rsrcs.getColor(Colors.primary);
        instance.secondaryColor = rsrcs.getColor(Colors.secondary);
        instance.accentColor = rsrcs.getColor(Colors.accent);
        instance.borderColor = rsrcs.getColor(Colors.border);

        return instance;
    }

    /**
     * @return the instance of {@link ResourceCentral}
     */
    public static ResourceCentral getInstance()
    {
        if (instance == null)
        {
            throw new NullPointerException("Internal Error: No instance of ResourceCentral created.");
        }

        return instance;
    }

    /**
     * @return the primaryColor
     */
    public int getPrimaryColor()
    {
        return primaryColor;
    }

    /**
     * @return the secondaryColor
     */
    public int getSecondaryColor()
    {
        return secondaryColor;
    }

    /**
     * @return the accentColor
     */
    public int getAccentColor()
    {
        return accentColor;
    }

    /**
     * @return the borderColor
     */
    public int getBorderColor()
    {
        return borderColor;
    }

    public static void loadButton(
            WebView webView,
            String text,
            int textSize,
            ButtonClickListener clickListener,
            int textColor,
            int pressedTextColor,
            int backgroundColor,
            int pressedBackgroundColor)
    {
        WebViewButtonBuilder builder = WebViewButtonBuilder.create(text, textColor, backgroundColor);

        // A textSize of 0 keeps the builder's default of 16 points.
        if (textSize != 0)
        {
            builder.setFontSize(textSize);
        }

        // Built after setFontSize so the size applies; render copies this builder, so the pressed
        // and disabled pages share its font size.
        String rawHtml = builder.build().toHtml();
        // Pressed state uses pressedTextColor on pressedBackgroundColor at full opacity.
        String pressedHtml = WebViewButtonBuilder.render(builder, pressedTextColor, pressedBackgroundColor, true);
        // Disabled state uses the same text colour on the normal background at 0.25 opacity.
        String disableHtml = WebViewButtonBuilder.render(builder, textColor, backgroundColor, false);

        // The controller registers itself as the view's touch listener and shows the normal page
        // right away.
        WebViewButtonController
            .create(webView, rawHtml, pressedHtml, disableHtml)
            .setListener(clickListener);
    }
}
