package com.beldelin.platform.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

public class BeldelinToastUtil {
	private static ProgressDialog progressDialog;

	public static void showProgressDialog(Activity activity, String title, String message) {
		progressDialog = ProgressDialog.show(activity, title, message);
	}

	/** Dismisses the progress dialog, if one is shown; may be called from any thread. */
	public static void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
