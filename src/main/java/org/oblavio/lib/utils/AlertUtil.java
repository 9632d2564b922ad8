/*
 * Shows short toasts and two-button alert dialogs, and dismisses a progress dialog kept in one
 * static field that the whole app shares.
 */
package org.oblavio.lib.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Toasts and dialogs.
 */
public class AlertUtil {
	/**
	 * Shared by every caller; closeProgressDialog reads it and then sets it back to null.
	 */
	private static ProgressDialog sProgressDialog;

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A dialog with a title, a message and two buttons; a null listener just closes it.
	 */
	public static void showAlert(Context context, int titleRes, int msgRes, int okRes,
			DialogInterface.OnClickListener okListener, int cancelRes,
			DialogInterface.OnClickListener cancelListener) {
		new AlertDialog.Builder(context)
				.setTitle(titleRes)
				.setMessage(msgRes)
				.setPositiveButton(okRes, okListener)
				.setNegativeButton(cancelRes, cancelListener)
				.show();
	}

	public static void closeProgressDialog() {
		// Only a dialog still on screen is dismissed, but the field is cleared either way, so a
		// second call does nothing.
		if (sProgressDialog != null && sProgressDialog.isShowing()) {
			sProgressDialog.dismiss();
		}
		sProgressDialog = null;
	}
}
