/*
 * Converts the game's coloured text to HTML and renders it for TextViews: it escapes the text,
 * turns newlines into breaks and turns colour codes into font tags. It also looks up drawables by
 * name.
 */
package com.nornerel.core.ui;

import android.content.Context;
import android.text.Html;
import android.widget.ImageView;

/**
 * The game's text markup and art: "{RRGGBB}" starts a colour and "\n" a new line; toHtml turns it
 * into HTML, toDisplay into text for a TextView. load shows a drawable found by its name.
 */
public final class DrawableLoader {
    public static String toHtml(String text) {
        // Escaping & first stops the later &lt; and &gt; from being escaped again. Newlines become
        // <br> last, so that tag survives. Braces are left alone, so the colour codes still match.
        String html = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
        StringBuilder out = new StringBuilder();
        boolean open = false;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{([0-9A-Fa-f]{6})\\}").matcher(html);
        int last = 0;
        // For "{FF0000}Hi{00FF00}yo" the loop yields <font color="#FF0000">Hi</font><font
        // color="#00FF00">yo</font>. Text before the first code stays uncoloured.
        while (m.find()) {
            // Each colour ends where the next begins.
            out.append(html, last, m.start()).append(open ? "</font>" : "").append("<font color=\"#").append(m.group(1)).append("\">");
            open = true;
            last = m.end();
        }
        out.append(html.substring(last));
        if (open) out.append("</font>");
        return out.toString();
    }

    public static CharSequence toDisplay(String text) {
        return Html.fromHtml(toHtml(text), Html.FROM_HTML_MODE_LEGACY);
    }

    public static void load(ImageView view, String name, Context context) {
        // getIdentifier returns 0 when no drawable has that name.
        view.setImageResource(context.getResources().getIdentifier(name, "drawable", context.getPackageName()));
    }

    public static void loadBackground(ImageView view, String name, Context context) {
        view.setBackgroundResource(context.getResources().getIdentifier(name, "drawable", context.getPackageName()));
    }

    /** Money grouped by thousands, e.g. 1500000 as "1 500 000". */
    public static String formatMoney(int amount) {
        return com.dalrania.matrplauncher.Util.convertToReadableValue(amount);
    }
}
