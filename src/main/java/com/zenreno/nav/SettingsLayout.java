/*
 * Reusable settings row built as a RelativeLayout that inflates a title, a summary and a switch.
 * When inflated from XML, its attributes set the text, the checked state and the visibility of
 * each part. Package-private setters and isChecked let settings screens update the row and read
 * the switch later. The one-argument constructor reads no attributes and keeps the layout's own
 * values.
 */
package com.zenreno.nav;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenreno.lib.SwitchButton;
import com.zenreno.tagndiary.R;

public class SettingsLayout extends RelativeLayout {
    SwitchButton switchButton;
    TextView title, summary;

    public SettingsLayout(Context context) {
        super(context);
        initView();
    }

    public SettingsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        // Attributes are read after initView because setTypeArray writes into the views that
        // initView finds.
        getAttrs(attrs);
    }

    public SettingsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        initView();
        getAttrs(attrs, defStyleAttr);
    }

    private void initView() {
        // Inflating with attachToRoot false and then calling addView makes the layout root this
        // view's only child, so the lookups below search that subtree.
        View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.settings_layout, this, false);
        addView(view);

        switchButton = findViewById(R.id.switchButton);
        title = findViewById(androidx.media.R.id.title);
        summary = findViewById(R.id.summary);
    }

    private void getAttrs(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.SettingsLayout);
        setTypeArray(ta);
    }

    private void getAttrs(AttributeSet attrs, int defStyle) {
        // defStyleAttr lets a theme style supply values that the XML leaves out.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.SettingsLayout, defStyle, 0);
        setTypeArray(ta);
    }

    private void setTypeArray(TypedArray ta) {
        // titleの設定
        String titletext = ta.getString(4);
        title.setText(titletext);

        // summaryの設定
        String summarytext = ta.getString(1);
        summary.setText(summarytext);

        // checkedの設定
        boolean switchChecked = ta.getBoolean(0, false);
        switchButton.setChecked(switchChecked);

        // summaryの表示・非表示
        boolean setSummaryVisible = ta.getBoolean(2, true);
        if (setSummaryVisible) summary.setVisibility(View.VISIBLE);
        else summary.setVisibility(View.GONE);

        // switchの表示・非表示
        boolean setSwitchVisible = ta.getBoolean(3, false);
        if (setSwitchVisible) switchButton.setVisibility(View.VISIBLE);
        else switchButton.setVisibility(View.GONE);

        // recycle returns the TypedArray to the pool, so it must not be read after this.
        ta.recycle();
    }


    void setTitle(String text) {
        title.setText(text);
    }

    void setTitle(SpannableStringBuilder text) {
        title.setText(text);
    }

    void setTitleColor(boolean darkMode) {
        // darkMode true picks black_01, and false picks bluegrey_01.
        title.setTextColor(ContextCompat.getColor(getContext(), (darkMode)? R.color.black_01 : R.color.bluegrey_01));
    }

    void setSummary(String text) {
        summary.setText(text);
    }

    void setChecked(boolean checked) {
        switchButton.setChecked(checked);
    }

    void setSummary(String text, int color) {
        summary.setText(text);
        // color is a color resource id resolved through the context, not a raw ARGB value.
        summary.setTextColor(ContextCompat.getColor(getContext(), color));
    }

    void setSummaryVisible(boolean visible) {
        // GONE also removes the summary's space from the row, which INVISIBLE would keep.
        if (visible) summary.setVisibility(View.VISIBLE);
        else summary.setVisibility(View.GONE);
    }

    void setSwitchVisible(boolean visible) {
        if (visible) switchButton.setVisibility(View.VISIBLE);
        else switchButton.setVisibility(View.GONE);
    }

    boolean isChecked() {
        return switchButton.isChecked();
    }

    void setCheckedSwitchColor(boolean darkMode) {
        switchButton.setCheckedSwitchColor(darkMode);
    }
}
