/*
 * Builds a dialog with the Transparent_Dialog theme and the progress layout, and lets callers
 * change its message line.
 */
package com.garrato.refuel.android.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.calnerix.android.R;

/**
 * Loading dialog: a spinning progress bar above a line of text.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.Transparent_Dialog);
		dialog.setContentView(R.layout.la_dialog_progress);
		return dialog;
	}

	public void setMessage(String message) {
		// The null test keeps setMessage from failing when the message view is absent, for example
		// when the public constructor is used without createDialog and no content was set.
		TextView tv = (TextView) findViewById(R.id.tv_progress_message);
		if (tv != null) {
			tv.setText(message);
		}
	}
}
