/*
 * A vertical LinearLayout that inflates the editor toolbar layout, wraps each button ImageView in
 * a style object, and shows or hides four picker panels: font color palette, font size, alignment
 * and background color. The constructor inflates the views and builds the styles. setEditText then
 * hands the edit text to the styles. bindAreToolbar stores the picker views and installs their
 * listeners, so it must run before any toggle, hide or picker method, because those dereference
 * fields that stay null until then. The default font size and the saved highlight color are read
 * from Utils.pref.
 */
package com.zenreno.lib.are.styles.toolbar;

import android.app.Activity;
import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;

import androidx.core.content.ContextCompat;

import com.zenreno.lib.CircleImageView;
import com.zenreno.lib.are.AREditText;
import com.zenreno.lib.are.colorpicker.BackgroundPickerListener;
import com.zenreno.lib.are.colorpicker.ColorPickerView;
import com.zenreno.lib.are.styles.ARE_Alignment;
import com.zenreno.lib.are.styles.ARE_BackgroundColor;
import com.zenreno.lib.are.styles.ARE_Bold;
import com.zenreno.lib.are.styles.ARE_FontColor;
import com.zenreno.lib.are.styles.ARE_FontSize;
import com.zenreno.lib.are.styles.ARE_Italic;
import com.zenreno.lib.are.styles.ARE_Redo;
import com.zenreno.lib.are.styles.ARE_Strikethrough;
import com.zenreno.lib.are.styles.ARE_Underline;
import com.zenreno.lib.are.styles.ARE_Undo;
import com.zenreno.lib.are.styles.IARE_Style;
import com.zenreno.lib.indicatorseekbar.IndicatorSeekBar;
import com.zenreno.lib.indicatorseekbar.OnSeekChangeListener;
import com.zenreno.lib.indicatorseekbar.SeekParams;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ARE_Toolbar extends LinearLayout {

	private Activity mContext;
	private AREditText mEditText;
	/**
	 * Holds eight styles: bold, italic, underline, strikethrough, font size, font color,
	 * background color and alignment. Undo and redo are left out. getStylesList returns this same
	 * list object, not a copy.
	 */
	private ArrayList<IARE_Style> mStylesList = new ArrayList<>();

	public ARE_Toolbar(Context context) {
		this(context, null);
	}

	public ARE_Toolbar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ARE_Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// The cast means the view must be created with an Activity context; any other Context
		// throws ClassCastException here.
		mContext =  (Activity)context;
		init();
	}

	private void init() {
		// Inflating with attachToRoot true adds the layout's children to this toolbar. That is why
		// it must come before initViews, whose findViewById calls search these children, and
		// initViews must come before initStyles, which receives the found ImageViews.
		LayoutInflater.from(mContext).inflate(getLayoutId(), this, true);

		setOrientation(LinearLayout.VERTICAL);
		initViews();
		initStyles();
	}

	private void initViews() {
		mUndoImageView = (ImageView) findViewById(R.id.editor_undo);
		mRedoImageView = (ImageView) findViewById(R.id.editor_redo);
		mBoldImageView = (ImageView) findViewById(R.id.editor_bold);
		mItalicImageView = (ImageView) findViewById(R.id.editor_italic);
		mUnderlineImageView = (ImageView) findViewById(R.id.editor_underline);
		mStrikethroughImageView = (ImageView) findViewById(R.id.editor_strikethrough);
		mFontsizeImageView = (ImageView) findViewById(R.id.editor_font_size);
		mFontColorImageView  = (ImageView) findViewById(R.id.editor_txt_color);
		mBackgroundImageView = (ImageView) findViewById(R.id.editor_highlight);
		mAlignmentImageView = (ImageView) findViewById(R.id.editor_alignment);

		// Initial alignment tag.
        mAlignmentImageView.setTag(0);

	}

	private void initStyles() {
		mUndoStyle = new ARE_Undo(mUndoImageView);
		mRedoStyle = new ARE_Redo(mRedoImageView);
		mBoldStyle = new ARE_Bold(mBoldImageView);
		mItalicStyle = new ARE_Italic(mItalicImageView);
		mUnderlineStyle = new ARE_Underline(mUnderlineImageView);
		mStrikethroughStyle = new ARE_Strikethrough(mStrikethroughImageView);
		mFontSizeStyle = new ARE_FontSize(mFontsizeImageView, this);
		mFontColorStyle = new ARE_FontColor(mFontColorImageView, this);
		// The background style's default hex string matches the fallback used for the "highlight"
		// preference in setBackgroundListener.
		mBackgroundColorStyle = new ARE_BackgroundColor(mBackgroundImageView,"FFE600", this);
		mAlignmentStyle = new ARE_Alignment(mAlignmentImageView, this);


		mStylesList.add(mBoldStyle);
		mStylesList.add(mItalicStyle);
		mStylesList.add(mUnderlineStyle);
		mStylesList.add(mStrikethroughStyle);
		mStylesList.add(mFontSizeStyle);
		mStylesList.add(mFontColorStyle);
		mStylesList.add(mBackgroundColorStyle);
		mStylesList.add(mAlignmentStyle);

	}

	public void setEditText(AREditText mEditText) {
		this.mEditText = mEditText;
        // bindToolbar passes the edit text to every style except alignment.
        bindToolbar();
	}

    private void bindToolbar() {
        mUndoStyle.setEditText(mEditText);
        mRedoStyle.setEditText(mEditText);
        mBoldStyle.setEditText(mEditText);
        mItalicStyle.setEditText(mEditText);
        mUnderlineStyle.setEditText(mEditText);
        mStrikethroughStyle.setEditText(mEditText);
        mFontSizeStyle.setEditText(mEditText);
        mFontColorStyle.setEditText(mEditText);
        mBackgroundColorStyle.setEditText(mEditText);
    }

	/**
	 * Binds the toolbar to its pickers and installs their listeners.
	 */
	public void bindAreToolbar(ColorPickerView colorPickerView, View fontSizePicker, IndicatorSeekBar fontSizeSeekBar,
							   View alignmentPicker, IndicatorSeekBar alignmentSeekBar, View backgroundPicker, TableRow tableRow) {
		mColorPalette = colorPickerView;
		mFontSizePicker = fontSizePicker;
		mFontSizeSeekBar = fontSizeSeekBar;

		mAlignmentPicker = alignmentPicker;
		mAlignmentSeekBar = alignmentSeekBar;

		mBackgroundPicker = backgroundPicker;
		mBackgroundTable = tableRow;

		// Each of these calls reads the fields assigned just above, so the assignments must come
		// first.
		setColorPickerListener();
		setFontSizeListener();
		setAlignmentListener();
		setBackgroundListener();


	}

	public AREditText getEditText() {
		return mEditText;
	}

	public ARE_Bold getBoldStyle() {
		return mBoldStyle;
	}

	public ARE_Italic getItalicStyle() {
		return mItalicStyle;
	}

	public ARE_Underline getUnderlineStyle() {
		return mUnderlineStyle;
	}

	public ARE_Strikethrough getStrikethroughStyle() {return mStrikethroughStyle; }

	public ARE_FontColor getFontColorStyle() {
		return mFontColorStyle;
	}

    public ARE_BackgroundColor getBackgroundColorStyle() {
        return mBackgroundColorStyle;
    }

	public ARE_Alignment getAlignmentStyle() { return mAlignmentStyle; }

	public List<IARE_Style> getStylesList() {
		return mStylesList;
	}

	private int getLayoutId() {
		return R.layout.tagn_bar_editor;
	}

    /*----------------  Undo  ----------------*/

	private ARE_Undo mUndoStyle;
	private ImageView mUndoImageView;

    /*----------------  Redo  ----------------*/

    private ARE_Redo mRedoStyle;
	private ImageView mRedoImageView;

    /*----------------  Bold  ----------------*/
	private ARE_Bold mBoldStyle;
	private ImageView mBoldImageView;

    /*----------------  Italic  ----------------*/
	private ARE_Italic mItalicStyle;
	private ImageView mItalicImageView;

    /*----------------  Underline  ----------------*/
	private ARE_Underline mUnderlineStyle;
	private ImageView mUnderlineImageView;

    /*----------------  Strikethrough  ----------------*/
	private ARE_Strikethrough mStrikethroughStyle;
	private ImageView mStrikethroughImageView;

    /*----------------  FontColor  ----------------*/

	private ARE_FontColor mFontColorStyle;
	private ImageView mFontColorImageView;
	private ColorPickerView mColorPalette;

    public void hideColorPalette() {
        // Acts only while the font color button is checked. Calling it while the palette is
        // already closed does nothing and does not replay the slide-down animation.
        if (mFontColorStyle.getFontColorChecked()) {
            mFontColorStyle.unCheckedImageView();
            toggleColorPalette(false);
        }
    }

	public void toggleColorPalette(boolean isShown) {
		if (isShown) {
			// Visibility is changed before the slide animation starts. When hiding, the view is
			// set to GONE and then given the slide-down animation.
			mColorPalette.setVisibility(View.VISIBLE);
			Animation myFadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_up_pager);
			mColorPalette.startAnimation(myFadeInAnimation);
		} else {
			mColorPalette.setVisibility(View.GONE);
			Animation myFadeOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_down_pager);
			mColorPalette.startAnimation(myFadeOutAnimation);
		}
	}

	public void setColorPickerListener() {
		// Color picks on the palette are reported to the listener owned by the font color style.
		mColorPalette.setColorPickerListener(mFontColorStyle.getColorPickerListener());
	}

	public void setColorPaletteColor(int color) {
		mColorPalette.setColor(color);
	}

	public void setCheckedBlackColor() {
		mColorPalette.setCheckedBlackColor();
	}

    /*----------------   FontSize   ----------------*/
	private ARE_FontSize mFontSizeStyle;
	private ImageView mFontsizeImageView;
	private View mFontSizePicker;
	private IndicatorSeekBar mFontSizeSeekBar;


    public void hideFontSizePicker() {
        if (mFontSizeStyle.getFontSizeChecked()) {
            mFontSizeStyle.unCheckedImageView();
            toggleFontSizePicker(false);
        }
    }

	public void toggleFontSizePicker(boolean isShown) {
		if (isShown) {
			mFontSizePicker.setVisibility(View.VISIBLE);
			Animation myFadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_up_pager);
			mFontSizePicker.startAnimation(myFadeInAnimation);
		} else {
			mFontSizePicker.setVisibility(View.GONE);
			Animation myFadeOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_down_pager);
			mFontSizePicker.startAnimation(myFadeOutAnimation);
		}
	}

	private void setFontSizeListener() {
		// The saved size, default 16, is the centre of the bar's range. With 16 the maximum is
		// round(22.4) = 22 and the minimum is round(9.6) = 10. fontSize is final so the listener
		// below can compare against it.
		final int fontSize = Utils.pref.getInt("note_font", 16);
		mFontSizeSeekBar.setProgress(fontSize);
		mFontSizeSeekBar.thumbColor(ContextCompat.getColor(mContext, R.color.colorPrimary));

		mFontSizeSeekBar.setMax(Math.round(1.4 * fontSize));
		mFontSizeSeekBar.setMin(Math.round(0.6 * fontSize));

		mFontSizeSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
			@Override
			public void onSeeking(SeekParams seekParams) {
				// A position equal to the saved size counts as default. The thumb shows the
				// primary color there and the accent color at any other position.
				boolean isDefault = seekParams.progress == fontSize;
				mFontSizeStyle.onFontSizeChange(seekParams.progress, isDefault);
				mFontSizeSeekBar.thumbColor(ContextCompat.getColor(mContext, isDefault ? R.color.colorPrimary : R.color.colorAccent));


			}

			@Override
			public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
			}
		});
	}

    /*---------------- Alignment ----------------*/

	private ARE_Alignment mAlignmentStyle;
	private ImageView mAlignmentImageView;
	private View mAlignmentPicker;
	private IndicatorSeekBar mAlignmentSeekBar;

    public void hideAlignmentPicker() {
        if (mAlignmentStyle.getAlignmentChecked()) {
            mAlignmentStyle.unCheckedImageView();
            toggleAlignmentPicker(false);
        }
    }

	public void toggleAlignmentPicker(boolean isShown) {
		if (isShown) {
			mAlignmentPicker.setVisibility(View.VISIBLE);
			Animation myFadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_up_pager);
			mAlignmentPicker.startAnimation(myFadeInAnimation);
		} else {
			mAlignmentPicker.setVisibility(View.GONE);
			Animation myFadeOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_down_pager);
			mAlignmentPicker.startAnimation(myFadeOutAnimation);
		}
	}

	private void setAlignmentListener() {
		mAlignmentSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
			@Override
			public void onSeeking(SeekParams seekParams) {
				// Only moves flagged as coming from the user change the alignment, so updates
				// reported with fromUser false are ignored here.
				if (seekParams.fromUser) {
					int position = seekParams.thumbPosition;

					// Thumb position 1 maps to centre and 2 to opposite; any other position,
					// including 0, maps to normal.
					Layout.Alignment alignment =
							position == 1 ?
									Layout.Alignment.ALIGN_CENTER
									:
									position == 2 ?
											Layout.Alignment.ALIGN_OPPOSITE
											: Layout.Alignment.ALIGN_NORMAL;

					 mAlignmentStyle.onAlignmentChange(alignment);
				}
			}

			@Override
			public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
			}
		});
	}

	public void setAlignmentSeekBarProgress(Layout.Alignment alignment) {
		// Inverse of the mapping in setAlignmentListener: centre gives 50, opposite gives 100, and
		// normal or any other value gives 0.
		float progress =
				alignment == Layout.Alignment.ALIGN_CENTER ? 50f :
						alignment == Layout.Alignment.ALIGN_OPPOSITE ? 100f : 0f;
		mAlignmentSeekBar.setProgress(progress);
	}

    /*----------------  Background  ----------------*/

	private ARE_BackgroundColor mBackgroundColorStyle;
	private ImageView mBackgroundImageView;
	/**
	 * Package-private; it is set in setBackgroundListener from the background style, and every use
	 * checks it for null.
	 */
	BackgroundPickerListener mListener;
	private View mBackgroundPicker;
	private TableRow mBackgroundTable;

    public void hideBackgroundPicker() {
        if (mBackgroundColorStyle.getIsChecked()) {
            mBackgroundColorStyle.unCheckedImageView();
            toggleBackgroundPicker(false);
        }
    }

	public void toggleBackgroundPicker(boolean isShown) {
		if (isShown) {
			mBackgroundPicker.setVisibility(View.VISIBLE);
			Animation myFadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_up_pager);
			mBackgroundPicker.startAnimation(myFadeInAnimation);
		} else {
			mBackgroundPicker.setVisibility(View.GONE);
			Animation myFadeOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_down_pager);
			mBackgroundPicker.startAnimation(myFadeOutAnimation);
		}
	}

	public void setBackgroundListener() {
		// The saved highlight is a hex string without '#', with the same fallback as the style's
		// default.
		String backgroundColor = Utils.pref.getString("highlight", "FFE600");


		mListener = mBackgroundColorStyle.getBackgroundPickerListener();

		// Only CircleImageView children are treated as swatches. Each swatch's tag holds its hex
		// color without '#', which is prefixed here for setSolidColor.
		for (int i = 0; i < mBackgroundTable.getChildCount(); i++) {
			View v = mBackgroundTable.getChildAt(i);
			if (v instanceof CircleImageView) {
				final CircleImageView view = (CircleImageView) v;
				String viewColor = view.getTag().toString();

				view.setSolidColor("#"+viewColor);

				// The swatch matching the saved color is marked selected and given the dot. The
				// listener is fired at once, so the style starts with the saved color before any
				// click.
				if (viewColor.equals(backgroundColor)) {
					view.setSelected(true);
					view.setImageResource(R.drawable.ic_wheel_dot);
					if (mListener != null) {
						mListener.onPickColor(viewColor);
					}
				}

				view.setOnClickListener((View v2) -> {

					Utils.playAnimateButton(v2);

                    CircleImageView view1 = (CircleImageView) v2;
                    String color = view1.getTag().toString();

					// Clicking the swatch that is already selected only re-sends its color. It
					// returns before the selection or the saved preference is touched.
					if(v2.isSelected()) {
						if (mListener != null) {
							mListener.onPickColor(color);
						}
						return;
					}


					// Clears every selected swatch before selecting the clicked one, so at most
					// one swatch shows the dot after a click.
					for (int j = 0; j < mBackgroundTable.getChildCount(); j++) {
						View v1 = mBackgroundTable.getChildAt(j);
						if (v1 instanceof CircleImageView) {
							CircleImageView v3 = (CircleImageView) v1;
							if (v3.isSelected()) {
								v3.setSelected(false);
								v3.setImageResource(0);
							}
						}
					}

                    view1.setSelected(true);
                    view1.setImageResource(R.drawable.ic_wheel_dot);

                    if (mListener != null) {
                            mListener.onPickColor(color);
					}

					// Saving the choice means the next setBackgroundListener call preselects this
					// swatch.
					Utils.savePrefs("highlight", color);
				});
			}
		}
	}

	/**
	 * Finds the first swatch whose tag equals color exactly, so the string must have no '#'.
	 * performClick runs the full click listener above: animation, selection, listener and saved
	 * preference. If no tag matches, nothing changes.
	 */
	public void setBackgroundColor(String color) {
        for (int i = 0; i < mBackgroundTable.getChildCount(); i++) {
            View v = mBackgroundTable.getChildAt(i);
            if (v instanceof CircleImageView) {
                CircleImageView view = (CircleImageView) v;
                String viewColor = view.getTag().toString();

                if (viewColor.equals(color)) {
                    view.performClick();
                    return;
                }
            }
        }
    }
}
