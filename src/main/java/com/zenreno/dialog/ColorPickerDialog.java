/*
 * Lets the user pick a background color from a table of swatches, shown on a single ViewPager page
 * under one tab. The constructor keeps the incoming color and pattern as both the old and the
 * current values. Swatch clicks replace the current color, and the OK button sets isOK only when
 * the color or pattern differs from the old values. Callers read isOK(), sBgColor() and sPattern()
 * after the dialog is dismissed.
 */
package com.zenreno.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenreno.lib.flycotablayout.SlidingTabLayout;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

public class ColorPickerDialog extends Dialog {

    private Context context;
    /**
     * The old fields hold the values passed in for comparison; the s fields hold the current
     * choice returned by the getters.
     */
    private String sBgColor, sPattern, oldBgColor, oldPattern;
    /**
     * Stays false on cancel, or when OK is pressed with nothing changed.
     */
    private boolean isOK;

    public ColorPickerDialog(Context context, String bgColor, String stickerPattern) {
        super(context, R.style.Dialog);

        this.context = context;
        this.oldBgColor = bgColor;
        this.oldPattern = stickerPattern;

        sBgColor = oldBgColor;
        sPattern = oldPattern;
    }

    public String sBgColor() {
        return sBgColor;
    }

    public String sPattern() {
        return sPattern;
    }

    public boolean isOK() {
        return isOK;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_picker_pager);
        initUI();
        setClickListener();
    }

    private void initUI() {
        SlidingTabLayout slidingTabLayout = findViewById(R.id.dialog_picker_tab);
        ViewPager viewPager = findViewById(R.id.dialog_picker_pager);

        TabPagerAdapter adapter = new TabPagerAdapter(context);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(adapter);
        slidingTabLayout.setViewPager(viewPager, new String[]{
                context.getString(R.string.menu_02)
        });
    }

    /**
     * Adapter for a one-page pager. It is also registered as the page change listener, though
     * every callback is empty.
     */
    private class TabPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        private LayoutInflater mInflater;

        private TabPagerAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page object is the inflated view itself, so identity with the returned object
            // decides which view belongs to a page.
            return view.equals(o);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            // Inflated without a parent and added to the container by hand, because a
            // PagerAdapter's instantiateItem must add the page itself.
            view = mInflater.inflate(R.layout.dialog_picker_color, null);
            setupColorPicker(view);

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Exactly one page, matching the single tab title passed to setViewPager.
            return 1;
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int i) {
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }

    /**
     * Scans the table rows for ImageView swatches. Every swatch must carry a tag, since its tag
     * string is compared with the color value and stored as it.
     */
    private void setupColorPicker(View view) {
        final TableLayout this_color_table = view.findViewById(R.id.color_table);

        // The labelled break stops at the first swatch whose tag matches the current color, so at
        // most one swatch starts selected, and none does if nothing matches.
        loop: for (int i = 0, count = this_color_table.getChildCount(); i < count; ++i) {
            View nextChild = this_color_table.getChildAt(i);
            if(nextChild instanceof TableRow) {
                TableRow this_tableRow = (TableRow) nextChild;
                for(int j = 0, count2 = this_tableRow.getChildCount(); j < count2; ++j){
                    View nextChild2 = this_tableRow.getChildAt(j);
                    if(nextChild2 instanceof ImageView){
                        ImageView colorImage = (ImageView) nextChild2;
                        if (colorImage.getTag().toString().equals(sBgColor)) {
                            colorImage.setSelected(true);
                            break loop;
                        }
                    }
                }
            }
        }

        // This second pass gives every swatch a click listener and runs over all of them rather
        // than stopping at a match.
        for (int i = 0, count = this_color_table.getChildCount(); i < count; ++i) {
            View nextChild = this_color_table.getChildAt(i);
            if(nextChild instanceof TableRow) {
                final TableRow this_tableRow = (TableRow) nextChild;
                for(int j = 0, count2 = this_tableRow.getChildCount(); j < count2; ++j){
                    View nextChild2 = this_tableRow.getChildAt(j);
                    if(nextChild2 instanceof ImageView){
                        ImageView this_image_Color = (ImageView) nextChild2;
                        this_image_Color.setOnClickListener(iView -> {
                            Utils.playAnimateButton(iView);
                            // Clears the selection on every swatch in the table before selecting
                            // the clicked one, so exactly one stays selected.
                            for (int i2 = 0, count3 = this_color_table.getChildCount(); i2 < count3; ++i2) {
                                View nextChild3 = this_color_table.getChildAt(i2);
                                if(nextChild3 instanceof TableRow) {
                                    final TableRow nextTableRow = (TableRow) nextChild3;

                                    for(int j2 = 0, count4 = nextTableRow.getChildCount(); j2 < count4; ++j2){
                                        View nextChild4 = nextTableRow.getChildAt(j2);
                                        if(nextChild4 instanceof ImageView){
                                            ImageView nextImage_Color = (ImageView) nextChild4;
                                            if (nextImage_Color.isSelected()) {
                                                nextImage_Color.setSelected(false);
                                            }
                                        }
                                    }
                                }
                            }
                            ((ImageView) iView).setSelected(true);
                            // The clicked swatch's tag becomes the current color that sBgColor()
                            // returns.
                            sBgColor = ((ImageView) iView).getTag().toString();
                        });
                    }
                }
            }
        }
    }

    private void setClickListener() {
        TextView cancelButton = findViewById(R.id.negative);
        TextView okButton = findViewById(R.id.positive);

        cancelButton.setOnClickListener(view -> dismiss());
        okButton.setOnClickListener(view -> {
            // Calls equals on the old values, so the color and pattern passed to the constructor
            // must be non-null.
            if (!oldBgColor.equals(sBgColor) || !oldPattern.equals(sPattern)) {
                isOK = true;
            }
            dismiss();
        });
    }
}
