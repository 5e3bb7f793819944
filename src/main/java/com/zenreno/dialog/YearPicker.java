package com.zenreno.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenreno.tagndiary.R;

/**
 * Picks a year. selectedYear changes as the user taps, even if the dialog is then cancelled, so
 * read it only when isOK is true.
 */
public class YearPicker extends Dialog {

	public boolean isOK;
	public int selectedYear;
	private TextView picker_year;

	public YearPicker(Context context, int selectedYear) {
		super(context, R.style.Dialog);
		this.selectedYear = selectedYear;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_yearpicker);

		picker_year = findViewById(R.id.picker_ym);
		picker_year.setText(String.valueOf(selectedYear));

		ImageView left_year = findViewById(R.id.picker_left);
		ImageView right_year = findViewById(R.id.picker_right);

		// A tap moves the year by one, a long press by ten.
		left_year.setOnClickListener(v -> picker_year.setText(String.valueOf(--selectedYear)));
		right_year.setOnClickListener(v -> picker_year.setText(String.valueOf(++selectedYear)));
		left_year.setOnLongClickListener(v -> {
			picker_year.setText(String.valueOf(selectedYear -= 10));
			return true;
		});
		right_year.setOnLongClickListener(v -> {
			picker_year.setText(String.valueOf(selectedYear += 10));
			return true;
		});

		findViewById(R.id.negative).setOnClickListener(v -> dismiss());
		findViewById(R.id.positive).setOnClickListener(v -> {
			isOK = true;
			dismiss();
		});
	}
}
