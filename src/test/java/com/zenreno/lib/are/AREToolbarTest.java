package com.zenreno.lib.are;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;

import androidx.appcompat.app.AppCompatActivity;

import com.zenreno.lib.are.colorpicker.ColorPickerView;
import com.zenreno.lib.are.styles.toolbar.ARE_Toolbar;
import com.zenreno.lib.indicatorseekbar.IndicatorSeekBar;
import com.zenreno.tagndiary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AREToolbarTest {

    @Test
    public void boldAndFontColourFormatTheSelectedText() {
        // As the editor screen sets it up: toolbar, pickers, then the focused text block.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ARE_Toolbar toolbar = new ARE_Toolbar(activity);
        ColorPickerView palette = new ColorPickerView(activity, null);
        LinearLayout root = new LinearLayout(activity);
        root.addView(toolbar);
        root.addView(palette);
        activity.setContentView(root);
        toolbar.bindAreToolbar(palette, new View(activity), new IndicatorSeekBar(activity, null),
                new View(activity), new IndicatorSeekBar(activity, null), new View(activity), new TableRow(activity));
        AREditText edit = new AREditText(activity);
        root.addView(edit);
        toolbar.setEditText(edit);
        edit.setFixedToolbar(toolbar);
        toolbar.getFontColorStyle().applyBlackColor();

        edit.setText("hello world");
        edit.setSelection(0, 5);
        toolbar.findViewById(R.id.editor_bold).performClick();
        Editable text = edit.getEditableText();
        StyleSpan[] bold = text.getSpans(0, text.length(), StyleSpan.class);
        assertEquals(1, bold.length);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        assertEquals(0, text.getSpanStart(bold[0]));
        assertEquals(5, text.getSpanEnd(bold[0]));

        edit.setSelection(6, 11);
        toolbar.findViewById(R.id.editor_txt_color).performClick();
        assertEquals(View.VISIBLE, palette.getVisibility());
        palette.getChildAt(1).performClick(); // the first colour after black
        ForegroundColorSpan[] colour = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, colour.length);
        assertEquals(Color.parseColor("#F54D40"), colour[0].getForegroundColor());
        assertEquals(6, text.getSpanStart(colour[0]));
        assertTrue(edit.getHtml(), edit.getHtml().matches("(?s).*<b>hello</b> <span style=\"color:#F54D40;\">world</span>.*"));

        // Stored and shown again, the formatting is back; undo takes the colour away.
        AREditText reopened = new AREditText(activity);
        reopened.fromHtml(edit.getHtml());
        assertEquals("hello world", reopened.getText().toString());
        assertEquals(1, reopened.getText().getSpans(0, 5, StyleSpan.class).length);
        toolbar.findViewById(R.id.editor_undo).performClick();
        assertEquals(0, edit.getText().getSpans(0, 11, ForegroundColorSpan.class).length);
    }
}
