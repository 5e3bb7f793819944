/*
 * Full-screen dialog that lets the user pick a tag color as a six-digit RGB hex string, starting
 * from the color passed in. The user can tap one of fourteen preset tags, whose views are
 * re-styled by hand as the selection moves, or drag two seek-bar pickers, where a change on the
 * first rebuilds the second's nine shades. Each choice writes sTagColor and redraws the second
 * preview, while the first preview keeps the starting color. Any of the three buttons dismisses
 * the dialog, and selectedTagColor() is then read to get the new color or an empty string.
 */
package com.zenreno.tag;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenreno.lib.RoundTextView;
import com.zenreno.lib.seekbarcolorpicker.SeekBarColorPicker;
import com.zenreno.lib.tagview.TagContainerLayout;
import com.zenreno.lib.tagview.TagView;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TagColorDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private TagContainerLayout mTagContainer;
    private RoundTextView mPreview1, mPreview2;
    private SeekBarColorPicker mSeekBarPicker1, mSeekBarPicker2;

    private TagView selectedTagView, previousTagView;
    /**
     * mTagColor is the starting color and sTagColor the working choice; both are RGB hex without
     * '#' or alpha, since they are used as "#" + value and "#26" + value.
     */
    private String sTagColor, mTagColor;
    /**
     * Set only by a confirming click that changed the color and never cleared, so it decides what
     * selectedTagColor() returns after dismissal.
     */
    private boolean isOk = false;

    public TagColorDialog(Context context, String tagColor) {
        super(context, R.style.FullScreenDialog);
        mContext = context;
        this.mTagColor = tagColor;
        // Starting equal means pressing the positive button with no change leaves isOk false.
        sTagColor = mTagColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setWindowAnimations(R.style.DialogAnimationFadeIn);
        setContentView(R.layout.tag_color_dialog);

        // Views must be found first, because the tag container and picker setup both use the
        // fields findViews fills.
        findViews();
        initTagContainer();
        initSeekBarPicker();
    }

    private void findViews() {
        mTagContainer = findViewById(R.id.tagContainerLayout);
        mPreview1 = findViewById(R.id.preview1);
        mPreview2 = findViewById(R.id.preview2);
        mSeekBarPicker1 = findViewById(R.id.seekBarPicker1);
        mSeekBarPicker2 = findViewById(R.id.seekBarPicker2);

        ImageView mToolbarClose = findViewById(R.id.toolbar_close);
        TextView mTagNegative = findViewById(R.id.tag_negative), mTagPositive = findViewById(R.id.tag_positive);

        mToolbarClose.setOnClickListener(this);
        mTagNegative.setOnClickListener(this);
        mTagPositive.setOnClickListener(this);
    }

    private void initTagContainer() {
        // Each style holds three colors built from one base RGB with different alpha prefixes, in
        // the same order as the tag texts below, so tag i gets style i; these are the same three
        // slots that setTagColorInvalidate refills when a tag is reset.
        List<int[]> styles = new ArrayList<>();
        int[] theme1 = {Color.parseColor("#26F54D40"), Color.parseColor("#D9F54D40"), Color.parseColor("#F54D40")};
        int[] theme2 = {Color.parseColor("#26EC3B77"), Color.parseColor("#D9EC3B77"), Color.parseColor("#EC3B77")};
        int[] theme3 = {Color.parseColor("#26A841BA"), Color.parseColor("#D9A841BA"), Color.parseColor("#A841BA")};
        int[] theme4 = {Color.parseColor("#265262BC"), Color.parseColor("#D95262BC"), Color.parseColor("#5262BC")};
        int[] theme5 = {Color.parseColor("#262196F3"), Color.parseColor("#D92196F3"), Color.parseColor("#2196F3")};
        int[] theme6 = {Color.parseColor("#2603A9F4"), Color.parseColor("#D903A9F4"), Color.parseColor("#03A9F4")};
        int[] theme7 = {Color.parseColor("#2600BCD4"), Color.parseColor("#D900BCD4"), Color.parseColor("#00BCD4")};
        int[] theme8 = {Color.parseColor("#2619A094"), Color.parseColor("#D919A094"), Color.parseColor("#19A094")};
        int[] theme9 = {Color.parseColor("#268BC34A"), Color.parseColor("#D98BC34A"), Color.parseColor("#8BC34A")};
        int[] theme10 = {Color.parseColor("#26C0CA33"), Color.parseColor("#D9C0CA33"), Color.parseColor("#C0CA33")};
        int[] theme11 = {Color.parseColor("#26FFC107"), Color.parseColor("#D9FFC107"), Color.parseColor("#FFC107")};
        int[] theme12 = {Color.parseColor("#26FF9800"), Color.parseColor("#D9FF9800"), Color.parseColor("#FF9800")};
        int[] theme13 = {Color.parseColor("#2686665A"), Color.parseColor("#D986665A"), Color.parseColor("#86665A")};
        int[] theme14 = {Color.parseColor("#269E9E9E"), Color.parseColor("#D99E9E9E"), Color.parseColor("#9E9E9E")};
        styles.add(theme1);
        styles.add(theme2);
        styles.add(theme3);
        styles.add(theme4);
        styles.add(theme5);
        styles.add(theme6);
        styles.add(theme7);
        styles.add(theme8);
        styles.add(theme9);
        styles.add(theme10);
        styles.add(theme11);
        styles.add(theme12);
        styles.add(theme13);
        styles.add(theme14);

        // Tag texts are the "#26"-prefixed strings, so a tapped tag's RGB is recovered by dropping
        // the first three characters, and the starting color's tag is looked up by text.
        List<String> lists = new ArrayList<>();
        lists.add("#26F54D40");
        lists.add("#26EC3B77");
        lists.add("#26A841BA");
        lists.add("#265262BC");
        lists.add("#262196F3");
        lists.add("#2603A9F4");
        lists.add("#2600BCD4");
        lists.add("#2619A094");
        lists.add("#268BC34A");
        lists.add("#26C0CA33");
        lists.add("#26FFC107");
        lists.add("#26FF9800");
        lists.add("#2686665A");
        lists.add("#269E9E9E");

        mTagContainer.setTags(lists, styles);
        mTagContainer.setOnTagClickListener((position, text, isCancelable, holder) -> {
            // For example "#26F54D40".substring(3) gives "F54D40".
            sTagColor = text.substring(3);
            selectedTagContainer(position);
            displayPreview(sTagColor);
        });

        // Highlights the tag matching the starting color when it is a preset: both fill slots get
        // the opaque color and the text goes black in dark theme, white otherwise. A custom
        // starting color finds no tag, so nothing is highlighted.
        selectedTagView = mTagContainer.getTagView("#26" + mTagColor);
        if (selectedTagView != null) {
            selectedTagView.setTagColorInvalidate(
                    Color.parseColor("#" + selectedTagView.getTagColor()),
                    Color.parseColor("#" + selectedTagView.getTagColor()),
                    Color.parseColor("#" + (Utils.isDarkTheme(mContext) ? "000000" : "FFFFFF")));
            previousTagView = selectedTagView;
        }

        // Both previews start on the starting color; only the second follows later choices.
        mPreview1.setTagView(mTagColor);
        mPreview2.setTagView(mTagColor);
    }

    /**
     * Moves the highlight: the previous tag is restored to its three-alpha look, then the new one
     * is drawn opaque. Tapping the highlighted tag again only restores it and clears
     * previousTagView, leaving no tag highlighted while sTagColor still holds that tag's color.
     */
    private void selectedTagContainer(int position) {
        selectedTagView = mTagContainer.getTagView(position);
        if (previousTagView != null) {
            previousTagView.setTagColorInvalidate(
                    Color.parseColor("#26" + previousTagView.getTagColor()),
                    Color.parseColor("#D9" + previousTagView.getTagColor()),
                    Color.parseColor("#" + previousTagView.getTagColor()));

            if (previousTagView == selectedTagView) {
                previousTagView = null;
                return;
            }
        }
        selectedTagView.setTagColorInvalidate(
                Color.parseColor("#" + selectedTagView.getTagColor()),
                Color.parseColor("#" + selectedTagView.getTagColor()),
                Color.parseColor("#" + (Utils.isDarkTheme(mContext) ? "000000" : "FFFFFF")));
        previousTagView = selectedTagView;
    }

    private void displayPreview(String color) {
        mPreview2.setTagView(color);
    }

    private void initSeekBarPicker() {
        // The shade picker starts on shades of the starting color, so it matches before the user
        // touches anything.
        mSeekBarPicker2.setColors(hueColorShades(Color.parseColor("#" + mTagColor)));
        SeekBarColorPicker.OnColorPickerChangeListener listener = new SeekBarColorPicker.OnColorPickerChangeListener() {
            @Override
            public void onColorChanged(SeekBarColorPicker picker, int color) {
                // Only the first picker drives the second; a change on the second just picks a
                // shade without rebuilding its own colors.
                if (picker == mSeekBarPicker1) {
                    mSeekBarPicker2.setColors(hueColorShades(color));
                }
                // A color from either picker becomes the choice, with its alpha dropped.
                sTagColor = getHexString(color);
                displayPreview(sTagColor);
            }

            @Override
            public void onStartTrackingTouch(SeekBarColorPicker picker) {
                // Touching a picker removes any preset highlight, because the choice will no
                // longer be a preset tag.
                if (previousTagView != null) {
                    previousTagView.setTagColorInvalidate(
                            Color.parseColor("#26" + previousTagView.getTagColor()),
                            Color.parseColor("#D9" + previousTagView.getTagColor()),
                            Color.parseColor("#" + previousTagView.getTagColor()));
                    previousTagView = null;
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBarColorPicker picker) {
            }
        };
        mSeekBarPicker1.setOnColorPickerChangeListener(listener);
        mSeekBarPicker2.setOnColorPickerChangeListener(listener);
    }

    /**
     * Nine entries in quarter steps, from fully blended toward black at index 0, through the
     * unchanged color at index 4, to fully blended toward white at index 8.
     */
    private int[] hueColorShades(int originalColor) {
        int[] shades = new int[9];

        shades[0] = shadeColor(originalColor, -1.0);
        shades[1] = shadeColor(originalColor, -0.75);
        shades[2] = shadeColor(originalColor, -0.5);
        shades[3] = shadeColor(originalColor, -0.25);
        shades[4] = shadeColor(originalColor, 0.0);
        shades[5] = shadeColor(originalColor, 0.25);
        shades[6] = shadeColor(originalColor, 0.5);
        shades[7] = shadeColor(originalColor, 0.75);
        shades[8] = shadeColor(originalColor, 1.0);

        return shades;
    }

    private int shadeColor(int color, double percentage) {
        // The format and parse steps only keep the low 24 RGB bits, the same value as color &
        // 0xffffff.
        int intValue = (color & 0xffffff);
        String hexValue = String.format("#%06X", intValue);
        String sValue = hexValue.substring(1);
        long rgb = Long.parseLong(sValue, 16);
        // Negative percentages blend toward 0 (darker), others toward 255 (lighter), by the
        // fraction p. For example channel 128 at -0.5 gives round(-64) + 128 = 64; at 0.5 gives
        // round(63.5) + 128 = 192.
        double t = percentage < 0 ? 0 : 255;
        double p = percentage < 0 ? percentage * -1 : percentage;

        long R = rgb >> 16;
        long G = rgb >> 8 & 0x00FF;
        long B = rgb & 0x0000FF;
        // The input's alpha is kept; at a fraction of 1 every channel lands exactly on the target.
        intValue = Color.argb(Color.alpha(color), (int) (Math.round((t - R) * p) + R), (int) (Math.round((t - G) * p) + G), (int) (Math.round((t - B) * p) + B));

        return intValue;
    }

    private String getHexString(int intValue) {
        // For example 0xFF1A2B3C becomes "1A2B3C", zero-padded to six uppercase digits.
        intValue = intValue & 0xffffff;
        return String.format("%06X", intValue);
    }

    @Override
    public void onClick(View v) {
        // Each button closes the dialog; only the positive one marks a result, and only when the
        // choice differs from the starting color under a case-sensitive string compare.
        if (v.getId() == R.id.tag_positive && !mTagColor.equals(sTagColor)) {
            isOk = true;
        }
        dismiss();
    }

    /**
     * Meant to be read after dismissal: returns the chosen RGB hex without '#', or "" when
     * cancelled or unchanged.
     */
    public String selectedTagColor() {
        if (isOk) {
            return sTagColor;
        } else {
            return "";
        }
    }
}
