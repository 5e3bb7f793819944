package com.zenreno.lib.are.parser;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.URLSpan;

import com.zenreno.lib.are.spans.AreUrlSpan;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the stored note HTML into styled text, through the platform's parser. AREditText
 * writes one paragraph per line, so a paragraph ends with a single line break. The platform
 * parser reads colours, alignment and the other styles AREditText writes, but not the font size
 * (&lt;span style="font-size:24px"&gt;): such a span becomes a &lt;fs24&gt; tag first, which the
 * tag handler turns into the size in dp.
 */
public class Html {
    /** Set by the caller right before each parse. */
    public static Context sContext;

    private static final Pattern SPAN_TAG = Pattern.compile("<span([^>]*)>|</span>");
    private static final Pattern FONT_SIZE = Pattern.compile("font-size:\\s*(\\d+)px");
    private static final Pattern SIZE_TAG = Pattern.compile("fs(\\d+)");

    public static Spanned fromHtml(String source) {
        SpannableStringBuilder out = new SpannableStringBuilder(android.text.Html.fromHtml(markFontSizes(source),
                android.text.Html.FROM_HTML_MODE_COMPACT, null, Html::handleTag));
        // Links are drawn in the style set in Settings (urlStyle)
        for (URLSpan link : out.getSpans(0, out.length(), URLSpan.class)) {
            out.setSpan(new AreUrlSpan(link.getURL()), out.getSpanStart(link), out.getSpanEnd(link), out.getSpanFlags(link));
            out.removeSpan(link);
        }
        return out;
    }

    /** Renames the font-size spans, and their own closing tags, to &lt;fsN&gt;. */
    private static String markFontSizes(String source) {
        StringBuilder out = new StringBuilder();
        ArrayDeque<String> open = new ArrayDeque<>();
        Matcher m = SPAN_TAG.matcher(source);
        int last = 0;
        while (m.find()) {
            out.append(source, last, m.start());
            last = m.end();
            if (m.group(1) != null) {
                Matcher size = FONT_SIZE.matcher(m.group(1));
                if (size.find()) {
                    open.push("fs" + size.group(1));
                    out.append('<').append(open.peek()).append('>');
                } else {
                    open.push("");
                    out.append(m.group());
                }
            } else {
                String tag = open.isEmpty() ? "" : open.pop();
                out.append(tag.isEmpty() ? m.group() : "</" + tag + ">");
            }
        }
        return out.append(source.substring(last)).toString();
    }

    private static void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        Matcher m = SIZE_TAG.matcher(tag);
        if (!m.matches()) return;
        if (opening) {
            output.setSpan(new SizeMark(), output.length(), output.length(), Spanned.SPAN_MARK_MARK);
            return;
        }
        SizeMark[] marks = output.getSpans(0, output.length(), SizeMark.class);
        if (marks.length == 0) return;
        SizeMark mark = marks[marks.length - 1];
        int start = output.getSpanStart(mark);
        output.removeSpan(mark);
        if (start < output.length()) {
            output.setSpan(new AbsoluteSizeSpan(Integer.parseInt(m.group(1)), true), start, output.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /** Where an &lt;fsN&gt; tag opened. */
    private static class SizeMark {
    }
}
