/*
 * Generates a complete HTML page with a single styled div that shows the button text, for display
 * inside a WebView. create applies text and colours over the defaults, setFontSize adjusts the
 * size, and build rewrites the html buffer from the current fields and returns the builder. toHtml
 * reads that buffer, so changes made after build appear only after another build. render copies a
 * prototype, overrides colours and opacity, and builds the copy, leaving the prototype's own page
 * untouched.
 */
package com.milerio.android.bluescanner.webview;

import android.graphics.Color;

import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerFactory;

import java.util.Locale;

public final class WebViewButtonBuilder
{

    protected static Logger log = LoggerFactory.getLogger("TEC-IT WebViewButtonBuilder");

    /**
     * Replaced on each build; toHtml before any build returns an empty string.
     */
    private StringBuilder html = new StringBuilder();

    private String text;

    private int textColor;

    private int backgroundColor;

    /**
     * Set from the default black background in the constructor; create and render change only
     * backgroundColor, so this keeps that value.
     */
    private int borderColor;

    /**
     * 1.0 for normal and pressed pages, 0.25 when render is called with activated false.
     */
    private double opacity;

    private TextAlign textAlign;

    private VerticalAlign verticalAlign;

    private String fontFamily;

    private int fontSize;

    private FontWeight fontWeight;

    private FontStyle fontStyle;

    private Spacing padding;

    /**
     * Null means no border properties are written; the constructor leaves it null.
     */
    private Spacing border;

    private WebViewButtonBuilder(String text)
    {
        this.text = text;
        this.textColor = Color.rgb(255, 255, 255);
        this.backgroundColor = Color.rgb(0, 0, 0);
        this.borderColor = backgroundColor;
        this.opacity = 1.0;
        this.textAlign = TextAlign.center;
        this.verticalAlign = VerticalAlign.middle;
        this.fontFamily = null;
        this.fontSize = 16;
        this.fontWeight = FontWeight.bolder;
        this.fontStyle = FontStyle.normal;
        this.padding = new Spacing();
        this.border = null;
    }

    /**
     * The copy gets its own Spacing objects rather than sharing the prototype's.
     */
    private WebViewButtonBuilder(WebViewButtonBuilder other)
    {
        this.text = other.text;
        this.textColor = other.textColor;
        this.backgroundColor = other.backgroundColor;
        this.borderColor = other.borderColor;
        this.opacity = other.opacity;
        this.textAlign = other.textAlign;
        this.verticalAlign = other.verticalAlign;
        this.fontFamily = other.fontFamily;
        this.fontSize = other.fontSize;
        this.fontWeight = other.fontWeight;
        this.fontStyle = other.fontStyle;
        this.padding = other.padding == null
            ? null
            : new Spacing(other.padding);
        this.border = other.border == null
            ? null
            : new Spacing(other.border);
    }

    /**
     * @param text
     * @return new instance
     */
    public static WebViewButtonBuilder create(String text, int textColor, int backgroundColor)
    {
        WebViewButtonBuilder result = new WebViewButtonBuilder(text);
        result.textColor = textColor;
        result.backgroundColor = backgroundColor;
        result.opacity = 1.0;
        return result;
    }

    public static String render(WebViewButtonBuilder prototype, int textColor, int backgroundColor, boolean activated)
    {
        WebViewButtonBuilder result = new WebViewButtonBuilder(prototype);
        result.textColor = textColor;
        result.backgroundColor = backgroundColor;
        // Example: activated false writes "opacity: 0.25;" into the stylesheet.
        result.opacity = (activated ? 1.0 : 0.25);
        result.build();
        return result.html.toString();
    }

    /**
     * @return the instance
     */
    public WebViewButtonBuilder build()
    {
        // A fresh buffer each time, so building twice does not repeat the page.
        html = new StringBuilder();

        appendLine("<!DOCTYPE html>");
        appendLine("<html>");
        appendLine("<head>");
        appendLine("  <style type=\"text/css\">");
        appendLine("    body");
        appendLine("    {");
        // Locale.US in appendLine makes these read 0.00mm on every device, with a dot rather than
        // a locale's comma.
        appendLine("      margin-top: %.2fmm;", 0.0f);
        appendLine("      margin-bottom: %.2fmm;", 0.0f);
        appendLine("      margin-right: %.2fmm;", 0.0f);
        appendLine("      margin-left: %.2fmm;", 0.0f);
        appendLine("    }");
        appendLine("    div {");
        appendLine("      color: %s;", toHexColor(textColor));
        appendLine("      background-color: %s;", toHexColor(backgroundColor));
        appendLine("      border-color: %s;", toHexColor(borderColor));
        appendLine("      opacity: %.2f;", opacity);
        if (fontFamily != null)
        {
            appendLine("      font-family: \"%s\";", fontFamily);
        }
        // Example: the default 16 becomes "font-size: 16pt;".
        appendLine("      font-size: %dpt;", fontSize);
        appendLine("      font-weight: %s;", fontWeight.name());
        appendLine("      font-style: %s;", fontStyle.name());
        appendLine("      text-align: %s;", textAlign.name());
        appendLine("      vertical-align: %s;", verticalAlign.name());
        // Padding is non-null by default, giving 4.00mm on each side.
        if (padding != null)
        {
            appendLine("      padding-top: %.2fmm;", padding.getTop());
            appendLine("      padding-right: %.2fmm;", padding.getRight());
            appendLine("      padding-bottom: %.2fmm;", padding.getBottom());
            appendLine("      padding-left: %.2fmm;", padding.getLeft());
        }
        if (border != null)
        {
            appendLine("      border-style: solid;");
            appendLine("      border-top-width: %.2fmm;", border.getTop());
            appendLine("      border-bottom-width: %.2fmm;", border.getBottom());
            appendLine("      border-right-width: %.2fmm;", border.getRight());
            appendLine("      border-left-width: %.2fmm;", border.getLeft());
        }
        appendLine("    }");
        appendLine("  </style>");
        appendLine("</head>");
        appendLine("<body>");

        appendLine("<div>%s</div>", text);

        appendLine("</body>");
        appendLine("</html>");

        return this;
    }

    private void appendLine(String line)
    {
        html.append(line).append('\n');
    }

    /**
     * With no arguments the line is used as given, so a literal % is not treated as a format
     * specifier.
     */
    private void appendLine(String format, Object... args)
    {
        String line = (args.length == 0
            ? format
            : String.format(Locale.US, format, args));
        appendLine(line);
    }

    /**
     * Formats the ARGB int as eight hex digits and drops the alpha pair: Color.rgb(255, 0, 0) is
     * 0xFFFF0000, giving "ffff0000" and so "#ff0000".
     */
    private static String toHexColor(int argb)
    {
        return '#' + String.format("%08x", argb).substring(2);
    }

    /**
     * @return the html
     */
    public String toHtml()
    {
        return html.toString();
    }

    /**
     * @param fontSize the fontSize to set
     * @return
     */
    public WebViewButtonBuilder setFontSize(int fontSize)
    {
        this.fontSize = fontSize;
        return this;
    }

}
