/*
 * Shows a bottom sheet listing every tag from the database as toggleable chips, together with an
 * AND/OR switch and two buttons supplied by the caller. The tag list passed in is kept by
 * reference: chips whose text it contains start highlighted, and each chip tap adds or removes its
 * text in that same list. The operator switch is saved to preferences as "calendarTagOperator" on
 * each tap, with true meaning OR. onCreate must run before getTagOperator, because onCreate is
 * what looks up the operator view.
 */
package com.zenreno.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenreno.lib.tagview.TagContainerLayout;
import com.zenreno.lib.tagview.TagView;
import com.zenreno.sqlite.table.Tag;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class STagBottomDialog extends Dialog {

    private String mTitle;
    private String mLeftButtonText;
    private String mRightButtonText;
    private View.OnClickListener mLeftClickListener;
    private View.OnClickListener mRightClickListener;
    private TextView mTitleView;
    private TextView mLeftButton;
    private TextView mRightButton;
    private TextView t_andOr;
    private TagContainerLayout tagContainer;
    private TagView tagView;

    private Context context;
    private ArrayList<String> mTags = new ArrayList<>();
    private ArrayList<String> tags = new ArrayList<>();

    public STagBottomDialog(Context context,
                                 String title,
                                 String leftButtonText,
                                 String rightButtonText,
                                 View.OnClickListener leftClickListener,
                                 View.OnClickListener rightClickListener,
                                 ArrayList<String> tags) {

        super(context, R.style.BottomDialog);
        this.context = context;
        this.mTitle = title;
        this.mLeftButtonText = leftButtonText;
        this.mRightButtonText = rightButtonText;
        this.mLeftClickListener = leftClickListener;
        this.mRightClickListener = rightClickListener;
        this.tags = tags;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.darkThemeNavigationBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_stag);
        getWindow().setWindowAnimations(R.style.BottomPagerAnimation);
        // Order matters here. setLayout finds the views that the title and button setters later
        // use, and the tags are loaded into the container before selectedTagView walks its chips.
        setLayout();
        setTagView();
        setTitle(mTitle);
        setTagOperator();
        setLeftButtonText(mLeftButtonText);
        setRightButtonText(mRightButtonText);
        setClickListener(mLeftClickListener, mRightClickListener);
    }

    private void setLayout() {
        mTitleView = findViewById(R.id.dialog_title);
        mLeftButton = findViewById(R.id.negative);
        mRightButton = findViewById(R.id.positive);
    }

    public void setTitle(String title) {
        // A null title keeps whatever text the layout defines. Both button text setters below
        // follow the same rule.
        if (title != null) {
            mTitleView.setText(title);
        }
    }

    private void setTagOperator() {
        t_andOr = findViewById(R.id.tag_andOr);
        // Selected means OR and unselected means AND. The label, the saved preference and
        // getTagOperator all read this one flag.
        t_andOr.setSelected(Utils.pref.getBoolean("calendarTagOperator", false));
        t_andOr.setText(t_andOr.isSelected() ? "OR" : "AND");
        findViewById(R.id.tag_andOr_frame).setOnClickListener(v -> {
            Utils.playAnimateButton(v);
            t_andOr.setSelected(!t_andOr.isSelected());
            t_andOr.setText(t_andOr.isSelected() ? "OR" : "AND");
            Utils.savePrefs("calendarTagOperator", t_andOr.isSelected());
        });
    }

    private void setLeftButtonText(String text) {
        if (text != null) {
            mLeftButton.setText(text);
        }
    }

    private void setRightButtonText(String text) {
        if (text != null) {
            mRightButton.setText(text);
        }
    }

    private void setClickListener(View.OnClickListener leftListener, View.OnClickListener rightListener) {
        mLeftButton.setOnClickListener(leftListener);
        mRightButton.setOnClickListener(rightListener);
    }

    private void setTagView() {
        tagContainer = findViewById(R.id.tagContainerLayout);
        initTagContainer();
    }

    private void initTagContainer() {
        setTagList();
        selectedTagView();
        // Tapping toggles a chip. A tag already in the list gets its own colours back and is
        // removed. Otherwise it gets the fixed highlight colours, which depend on whether the dark
        // theme is on, and its text is appended.
        tagContainer.setOnTagClickListener((position, text, color, image) -> {
            tagView = tagContainer.getTagView(position);
            Utils.playAnimateButton(tagView);
            if (tags.contains(text)) {
                // Colours are #AARRGGBB strings: the six-digit tag colour gets alpha 26 (about
                // 15%) and D9 (about 85%). For example, tag colour 3366CC gives #263366CC,
                // #D93366CC and #3366CC.
                tagView.setTagColorInvalidate(Color.parseColor("#26" + color),
                        Color.parseColor("#D9" + color), Color.parseColor("#" + color));
              tags.remove(text);
            } else {
                tagView.setTagColorInvalidate(Color.parseColor("#" + (Utils.isDarkTheme(context) ? "E6F2F4" : "53477F")),
                        Color.parseColor("#53477F"), Color.parseColor("#" + (Utils.isDarkTheme(context) ? "000000" : "FFFFFF")));
                tags.add(text);
            }
        });
    }

    private void setTagList() {
        // An empty result returns before setTags and leaves the container with no chips. Otherwise
        // titles, colour triples and images are filled in parallel, so index i in each list
        // describes the same tag.
        ArrayList<Tag> tagList = Utils.db.getAllTagPos();
        if (tagList.isEmpty()) {
            return;
        }
        List<String> tagTitleList = new ArrayList<>();
        List<int[]> tagColorArrayList = new ArrayList<>();
        List<String> tagImageList = new ArrayList<>();
        for (Tag tag : tagList) {
            tagTitleList.add(tag.getName());
            String tagColor = tag.getColor();
            tagColorArrayList.add(new int[] {Color.parseColor("#26" + tagColor), Color.parseColor("#D9" + tagColor), Color.parseColor("#" + tagColor)});
            tagImageList.add(tag.getImage());
        }
        tagContainer.setTags(tagTitleList, tagColorArrayList, tagImageList);
    }

    private void selectedTagView() {
        // Compares each chip's text against the list. A chip whose text is absent keeps the
        // colours that setTagList gave it.
        if (tags.isEmpty()) return;
        for (int i = 0; i < tagContainer.getChildViews().size(); i++) {
            TagView tagView = tagContainer.getTagView(i);
            if (tags.contains(tagView.getText())) {
                tagView.setTagColorInvalidate(Color.parseColor("#" + (Utils.isDarkTheme(context) ? "E6F2F4" : "53477F")),
                        Color.parseColor("#53477F"), Color.parseColor("#" + (Utils.isDarkTheme(context) ? "000000" : "FFFFFF")));
            }
        }
    }

    /**
     * Returns the live list rather than a copy, so later chip taps keep changing it.
     */
    public ArrayList<String> getSTags() {
        return tags;
    }

    /**
     * Padded with spaces, for example " OR ", so the result can sit between two terms without
     * adding more spacing.
     */
    public String getTagOperator() {
        return t_andOr.isSelected() ? " OR " : " AND ";
    }

}
