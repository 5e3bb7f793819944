/*
 * Shows a bottom dialog holding one tab page with a table of colour swatches, each ImageView
 * carrying its colour string as its tag. The page marks the swatch that matches the current
 * colour. A click moves the selection and records the new colour in sBgColor. The positive button
 * sets isOK only when the colour or pattern differs from what the constructor received, and
 * callers read isOK, sBgColor and sPattern after the dialog closes.
 */
package com.zenreno.diary;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;
import com.google.android.material.tabs.TabLayout;

public class BottomColorPicker extends Dialog {
	private Context context;
	/**
	 * The values given at construction, compared with the current ones when the positive button is
	 * pressed.
	 */
	private String oldBgColor, oldPattern;
	private String sBgColor, sPattern;
	private boolean isOK;

	public BottomColorPicker(Context context, String bgColor, String bgPattern) {
		super(context, R.style.BottomDialog);
		this.context = context;
		oldBgColor = bgColor;
		oldPattern = bgPattern;

		sBgColor = bgColor;
		sPattern = bgPattern;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Utils.darkThemeNavigationBarColor(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.tagn_bottom_bgcolor);

		getWindow().getAttributes().windowAnimations = R.style.BottomPagerAnimation;

		initUI();
		setClickListener();
	}

	private void initUI() {
		TabLayout tabLayout = findViewById(R.id.bgColor_tab);
		ViewPager viewPager = findViewById(R.id.bgColor_pager);
		viewPager.setAdapter(new TabPagerAdapter(context));
		// setupWithViewPager rebuilds the tabs from the adapter, which supplies no titles, so the
		// label and typeface are applied to the tab afterwards.
		tabLayout.setupWithViewPager(viewPager);

		TabLayout.Tab layout1 = tabLayout.getTabAt(0);
		layout1.setText(context.getString(R.string.menu_02));
		Utils.setTabTypeface(layout1, Utils.appTypeface);
	}

	/**
	 * Serves a single page, the swatch table, inflated fresh on each instantiation.
	 */
	private class TabPagerAdapter extends PagerAdapter {
		private LayoutInflater mInflater;
		private TabPagerAdapter(Context c) {
			mInflater = LayoutInflater.from(c);
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view.equals(obj);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated without a parent and then added to the container by hand, and the returned
			// view is the key that isViewFromObject compares against.
			final View view = mInflater.inflate(R.layout.tagn_bottom_bgcolor_table, null);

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
			return 1;
		}
	}

	private void setupColorPicker(View view) {
		final TableLayout mStatusBar = view.findViewById(R.id.color_table);

		// Select the first swatch matching the current color
		rows:
		for (int idx = 0; idx < mStatusBar.getChildCount(); idx++) {
			View row = mStatusBar.getChildAt(idx);
			if (row instanceof TableRow) {
				TableRow tableRow = (TableRow) row;
				for (int i = 0; i < tableRow.getChildCount(); i++) {
					View item = tableRow.getChildAt(i);
					if (item instanceof ImageView) {
						ImageView image = (ImageView)item;
						// Every ImageView in the table needs a tag, because getTag() is
						// dereferenced here and again in the click handler.
						String color = image.getTag().toString();
						if (color.equals(sBgColor)) {
							image.setSelected(true);
							// The labeled break leaves both loops at the first match, so at most
							// one swatch starts selected.
							break rows;
						}
					}
				}
			}
		}

		for (int idx = 0; idx < mStatusBar.getChildCount(); idx++) {
			View row = mStatusBar.getChildAt(idx);
			if (row instanceof TableRow) {
				TableRow tableRow = (TableRow) row;
				for (int i = 0; i < tableRow.getChildCount(); i++) {
					View item = tableRow.getChildAt(i);
					if (item instanceof ImageView) {
						((ImageView) item).setOnClickListener(v -> {
							Utils.playAnimateButton(v);

							// Clears the selected swatches across all rows before selecting the
							// clicked one, so only one stays selected.
							for (int idx1 = 0; idx1 < mStatusBar.getChildCount(); idx1++) {
								View row1 = mStatusBar.getChildAt(idx1);
								if (row1 instanceof TableRow) {
									TableRow tableRow1 = (TableRow) row1;
									for (int i1 = 0; i1 < tableRow1.getChildCount(); i1++) {
										View item1 = tableRow1.getChildAt(i1);
										if (item1 instanceof ImageView) {
											ImageView image = (ImageView)item1;
											if (image.isSelected())
												image.setSelected(false);
										}
									}
								}
							}

							ImageView imgview = (ImageView)v;
							imgview.setSelected(true);

							String color = imgview.getTag().toString();
							// Only the colour changes here, and the dialog result is not decided
							// until the positive button is pressed.
							sBgColor = color;
						});
					}
				}
			}
		}
	}

	private void setClickListener() {
		// Closing through this button leaves isOK false.
		findViewById(R.id.negative).setOnClickListener(v -> dismiss());

		findViewById(R.id.positive).setOnClickListener(v -> {
			if (!oldBgColor.equals(sBgColor) || !oldPattern.equals(sPattern)) {
				isOK = true;
			}

			dismiss();
		});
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
}
