/*
 * Shows a toast built from a custom inflated layout, with white text near the bottom centre of the
 * screen, taken either from a CharSequence or from a string resource. One shared instance comes
 * from createToastConfig, created on its first call, and each show builds a fresh view and Toast.
 */
package com.garrato.refuel.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calnerix.android.R;

@SuppressLint("ResourceAsColor")
public class ToastComon {
	private Toast toast;
	private static ToastComon toastComon;

	private ToastComon() {
		super();
	}

	public static ToastComon createToastConfig() {
		if (toastComon == null)
			toastComon = new ToastComon();
		return toastComon;

	}

	/**
	 * time goes straight to setDuration, so it should be Toast.LENGTH_SHORT or Toast.LENGTH_LONG;
	 * the y offset of 200 is in pixels above the bottom edge.
	 */
	public void ToastShow(Context context, int time, CharSequence tvString) {
		View layout = LayoutInflater.from(context).inflate(
				R.layout.toast_comment_item, null);
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(tvString);
		text.setTextColor(context.getResources().getColor(R.color.white));
		toast = new Toast(context);
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 200);
		toast.setDuration(time);
		toast.setView(layout);
		toast.show();
	}

	public void ToastShow(Context context, int time, int resId) {
		View layout = LayoutInflater.from(context).inflate(
				R.layout.toast_comment_item, null);
		TextView text = (TextView) layout.findViewById(R.id.text);

		// getText keeps any styling in the string resource, which getString would drop.
		text.setText(context.getResources().getText(resId));
		text.setTextColor(context.getResources().getColor(R.color.white));
		toast = new Toast(context);
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 200);
		toast.setDuration(time);
		toast.setView(layout);
		toast.show();
	}
}
