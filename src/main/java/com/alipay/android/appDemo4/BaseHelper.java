/*
 * Static shortcuts for the three kinds of feedback the payment screens show: a one-button alert, a
 * progress dialog and a toast. Each call builds and shows its UI at once, so it must run on the UI
 * thread with a context that can show a window.
 */
package com.alipay.android.appDemo4;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

public class BaseHelper {

	public static void showDialog(Context context, String strTitle, String strText, int icon) {
		AlertDialog.Builder tDialog = new AlertDialog.Builder(context);
		tDialog.setIcon(icon);
		tDialog.setTitle(strTitle);
		tDialog.setMessage(strText);
		// The positive button has no listener, so pressing it only dismisses the dialog.
		tDialog.setPositiveButton("确定", null);
		tDialog.show();
	}

	public static ProgressDialog showProgress(Context context, CharSequence title,
			CharSequence message, boolean indeterminate, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.show();
		// The dialog is already showing when it is returned, so the caller can dismiss it when the
		// work ends.
		return dialog;
	}

	public static void showToast(Context context, String strText, int duration) {
		Toast.makeText(context, strText, duration).show();
	}
}
