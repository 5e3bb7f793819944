package com.zenreno.lib.are.parser;

import android.content.Context;
import android.text.Spanned;

/**
 * Turns the stored note HTML into styled text, through the platform's parser. AREditText
 * writes one paragraph per line, so a paragraph ends with a single line break.
 */
public class Html {
    /** Set by the caller right before each parse. */
    public static Context sContext;

    public static Spanned fromHtml(String source) {
        return android.text.Html.fromHtml(source, android.text.Html.FROM_HTML_MODE_COMPACT);
    }
}
