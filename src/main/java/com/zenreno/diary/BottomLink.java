/*
 * Bottom dialog that asks for a link name and address. The positive button stores both, trimmed,
 * and sets isOK. The negative button only dismisses, leaving isOK false and name and url null, so
 * callers should check isOK after the dialog closes.
 */
package com.zenreno.diary;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

public class BottomLink extends Dialog {
	private Context context;
	private String name, url;
	private EditText input_name, input_address;
	private boolean isOK;

	public BottomLink(Context context) {
		super(context, R.style.BottomDialog);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Utils.darkThemeNavigationBarColor(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.tagn_bottom_url);

		getWindow().getAttributes().windowAnimations = R.style.BottomPagerAnimation;

		input_name = findViewById(R.id.dialog_input_name);
		input_address = findViewById(R.id.dialog_input);

		setClickListener();
	}

	private void setClickListener() {
		findViewById(R.id.negative).setOnClickListener(v -> dismiss());

		findViewById(R.id.positive).setOnClickListener(v -> {
			// The inputs are read only on confirmation. Surrounding whitespace is removed, and
			// empty fields yield empty strings.
			name = input_name.getText().toString().trim();
			url = input_address.getText().toString().trim();
			isOK = true;

			dismiss();
		});
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public boolean isOK() {
		return isOK;
	}
}
