/*
 * Centred-dialog variant of the tag picker. It shows every tag from the database as chips, starts
 * with nothing selected, and lets taps toggle chips in and out of an internal list. The two
 * buttons only run the listeners passed to the constructor, and the picks are read through
 * getSTags.
 */
package com.zenreno.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.zenreno.lib.tagview.TagContainerLayout;
import com.zenreno.lib.tagview.TagView;
import com.zenreno.sqlite.table.Tag;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class STagDialog extends Dialog {

    private View.OnClickListener mLeftClickListener;
    private View.OnClickListener mRightClickListener;
    private TagContainerLayout tagContainer;
    private TagView tagView;
    private Context context;
    /**
     * Starts empty for each new instance. Unlike the bottom-sheet variant, no tags are
     * preselected.
     */
    private ArrayList<String> tags = new ArrayList<>();

    public STagDialog(Context context, View.OnClickListener leftListener, View.OnClickListener rightListener) {
        super(context, R.style.Dialog);
        this.context = context;
        this.mLeftClickListener = leftListener;
        this.mRightClickListener = rightListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.s_tag_dialog);
        tagContainer = findViewById(R.id.tagContainerLayout);

        // The buttons are wired before the tags load, so they still respond when the database has
        // no tags and setTagList returns early.
        setClickListener();
        initTagContainer();

    }

    private void setClickListener() {
        View leftButton = findViewById(R.id.negative);
        leftButton.setOnClickListener(mLeftClickListener);

        View rightButton = findViewById(R.id.positive);
        rightButton.setOnClickListener(mRightClickListener);
    }

    private void initTagContainer() {
        setTagList();
        // Selecting a chip paints it with the fixed theme-dependent highlight and appends its
        // text. Tapping it again restores the colours derived from its own value, with alpha
        // prefixes 26 and D9, and removes its text.
        tagContainer.setOnTagClickListener((position, text, color, image) -> {
            tagView = tagContainer.getTagView(position);
            Utils.playAnimateButton(tagView);
            if (tags.contains(text)) {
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

    /**
     * Builds three parallel lists with one entry per tag, in the order returned, so the container
     * can pair each title with its colour triple and image by index.
     */
    private void setTagList() {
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

    /**
     * Returns the live list, so reading it after further taps shows the latest picks.
     */
    public ArrayList<String> getSTags() {
        return tags;
    }

}
