/*
 * Month and year chooser dialog whose results live in the public fields isOK, selectedYear and
 * selectedMonth. onCreate shows the starting year, labels the twelve month cells from their tags
 * and marks the starting month. It then wires the clicks: a month cell selects itself and
 * deselects the rest, the arrows step the year by one or, on a long press, by ten, and tapping the
 * year jumps to today. Only the positive button sets isOK before dismissing, so isOK tells whether
 * the selection was confirmed.
 */
package com.zenreno.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenreno.tagndiary.R;
import com.zenreno.utils.DateUtils;
import com.zenreno.utils.Utils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class MonthPicker extends Dialog {

	private TextView picker_ym;
	public boolean isOK;
	private LinearLayout root;
	private Context context;
	/**
	 * Tag form of the starting month, compared with each cell's tag to find the cell to mark;
	 * later taps update selectedMonth but not this.
	 */
	private String mMonth;
	/**
	 * Months run from 1 to 12 to match the cells' tags; years have no bounds.
	 */
	public int selectedYear, selectedMonth;
	
	public MonthPicker(Context context, int selectedYear, int selectedMonth) {
		
		super(context, R.style.Dialog);
		
		this.context = context;
		
		this.selectedYear = selectedYear;
		this.selectedMonth = selectedMonth;
		this.mMonth = String.valueOf(selectedMonth);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_monthpicker);
		
		picker_ym = findViewById(R.id.picker_ym);
		picker_ym.setText(String.valueOf(selectedYear));

		initNumber();
		initPicker();
		setClickListener();
		
	}
	
	private void initNumber() {
		
		TextView month[] = new TextView[12];
		
		month[0] = findViewById(R.id.month1);
		month[1] = findViewById(R.id.month2);
		month[2] = findViewById(R.id.month3);
		month[3] = findViewById(R.id.month4);
		month[4] = findViewById(R.id.month5);
		month[5] = findViewById(R.id.month6);
		month[6] = findViewById(R.id.month7);
		month[7] = findViewById(R.id.month8);
		month[8] = findViewById(R.id.month9);
		month[9] = findViewById(R.id.month10);
		month[10] = findViewById(R.id.month11);
		month[11] = findViewById(R.id.month12);
		
		// For languages other than ko and ja, a date_format of 3 or 4 (4 when unset) shrinks every
		// month label to size 15.
		if (! Utils.language.equals("ko") &&
				! Utils.language.equals("ja"))  {
			
			 int format = Utils.pref.getInt("date_format",4);

			  if (format == 3 || format == 4) {

				 for (int i = 0; i < 12; i++) {

					month[i].setTextSize(15);
					
				 }
			 }
			
		}
		
		for (int i = 0; i < 12; i++) {
			
			// Each label is DateUtils.format5 applied to the cell's tag, so every month cell needs
			// a non-null tag.
			month[i].setText(DateUtils.format5(month[i].getTag().toString()));
			
		}
		
	}

	private void initPicker() {
		
		root = findViewById(R.id.month_picker_content);

		int rootChildCnt = root.getChildCount();
		// The labelled loop lets the break leave both levels once the first cell with a matching
		// tag is marked.
		outer:
		for(int i = 0; i < rootChildCnt; ++i) {

			View rootChild = root.getChildAt(i);

			if(rootChild instanceof LinearLayout) {

				LinearLayout linear = (LinearLayout) rootChild;

					int linearChildCnt = linear.getChildCount();
					for(int j = 0; j < linearChildCnt; ++j) {

						View linearChild = linear.getChildAt(j);

					if(linearChild instanceof TextView) {

						TextView month = (TextView) linearChild;
						
						String tag = month.getTag().toString();
						
						if (tag.equals(mMonth)) {
							
							month.setSelected(true);
							
							break outer;
							
						}
					}
				}
			}
		}
		
		int rootChildCnt2 = root.getChildCount();
		for(int i = 0; i < rootChildCnt2; ++i) {

			View rootChild = root.getChildAt(i);

			if(rootChild instanceof LinearLayout) {

				LinearLayout linear = (LinearLayout) rootChild;

					int linearChildCnt = linear.getChildCount();
					for(int j = 0; j < linearChildCnt; ++j) {

						View linearChild = linear.getChildAt(j);

					if(linearChild instanceof TextView) {

						TextView textView = (TextView) linearChild;

							// Every cell in every row gets this listener; a tap clears the
							// selection from all cells before selecting the tapped one, so only
							// that cell stays selected.
							textView.setOnClickListener(v -> {
								
							Utils.playAnimateButton(v);

							int rootChildCnt1 = root.getChildCount();
							for(int i1 = 0; i1 < rootChildCnt1; ++i1) {

								View rootChild1 = root.getChildAt(i1);

								if(rootChild1 instanceof LinearLayout) {

								LinearLayout linear1 = (LinearLayout) rootChild1;

									int linearChildCnt1 = linear1.getChildCount();
									for(int j1 = 0; j1 < linearChildCnt1; ++j1) {

										View linearChild1 = linear1.getChildAt(j1);

									if(linearChild1 instanceof TextView) {

									TextView text_view = (TextView) linearChild1;

									if (text_view.isSelected()) {
										
										text_view.setSelected(false);
										
									}
								}
							}
						}

							}

						TextView text = (TextView) v;  
						text.setSelected(true);
						// The tag must parse as an integer, or this throws NumberFormatException.
						selectedMonth = Integer.parseInt(text.getTag().toString());   

						});
					}
				}
			}
		}

		ImageView left_year = findViewById(R.id.picker_left);
		ImageView right_year = findViewById(R.id.picker_right);
		
		left_year.setOnClickListener(v -> picker_ym.setText(String.valueOf(--selectedYear)));
		right_year.setOnClickListener(v -> picker_ym.setText(String.valueOf(++selectedYear)));
		
		left_year.setOnLongClickListener(v -> {
			
			// The compound assignment yields the new year, so the field and the label move by ten
			// together; returning true stops a normal click from also firing.
			picker_ym.setText(String.valueOf(selectedYear -= 10));
			
			return true;
		});
		
		right_year.setOnLongClickListener(v -> {
			
			picker_ym.setText(String.valueOf(selectedYear += 10));
			
			return true;
		});
		
		
	}
	
	private void setClickListener() {
		
		picker_ym.setOnClickListener(v -> setToday());
		
		TextView negative = findViewById(R.id.negative);
		TextView positive = findViewById(R.id.positive);
		
		negative.setOnClickListener(v -> dismiss());
		
		// The negative button leaves isOK false, yet the fields keep any year or month changes
		// made while the dialog was open.
		positive.setOnClickListener(v -> {

			isOK = true;
			dismiss();

		});
		
	}
	
	private void setToday() {
		
		Calendar now = new GregorianCalendar();
		
		int year = now.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so March gives 2, and the + 1 turns it into the tag "3".
		int month = now.get(Calendar.MONTH) + 1;

		picker_ym.setText(String.valueOf(year));
		this.selectedYear = year;
		
		String mTag = String.valueOf(month);

		for(int i = 0; i < root.getChildCount(); ++i) {

			View rootChild = root.getChildAt(i);

			if(rootChild instanceof LinearLayout) {

				LinearLayout linear = (LinearLayout) rootChild;

				for(int j = 0; j < linear.getChildCount(); ++j) {

					View linearChild = linear.getChildAt(j);

					if(linearChild instanceof TextView) {

						TextView textView = (TextView) linearChild;

						String textViewTag = textView.getTag().toString();

						// Marking the current month and clearing every other selected cell in one
						// pass keeps a single cell selected; the tap animation plays only on the
						// current month.
						if (textViewTag.equals(mTag)) {
							
							Utils.playAnimateButton(textView);
							
							textView.setSelected(true);
							selectedMonth = Integer.parseInt(textViewTag);

						} else if (textView.isSelected()) {
							
							textView.setSelected(false);
							
						}
					}
				}
			}
		}
	}

}
