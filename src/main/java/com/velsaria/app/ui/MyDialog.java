/*
 * Both buttons dismiss the dialog before calling back into ResultActivity: setResultYes for
 * Dialogbuttonyes and setResultNo for Dialogbuttonno. The layout is set in onCreate, so the
 * buttons exist only once the dialog is shown.
 */
package com.velsaria.app.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.velsaria.app.R;

/** Asks whether the label looks genuine; yes shows the verdict, no shows the hint. */
public class MyDialog extends Dialog {

	private final ResultActivity activity;

	public MyDialog(ResultActivity activity, int theme) {
		super(activity, theme);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydialog);
		findViewById(R.id.Dialogbuttonyes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				activity.setResultYes();
			}
		});
		findViewById(R.id.Dialogbuttonno).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				activity.setResultNo();
			}
		});
	}
}
