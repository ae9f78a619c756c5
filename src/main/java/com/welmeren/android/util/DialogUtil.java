package com.welmeren.android.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.welmeren.android.cc.R;

/**
 * Provide very easy notifications and dialogs to the android user
 */
public class DialogUtil {

	/**
	 * Show an alert with AcceptCancel option
	 * 
	 * @param context
	 * @param iconId
	 * @param titleId
	 * @param message
	 * @param acceptId
	 * @param cancelId
	 * @param acceptListener
	 * @param cancelListener
	 */
	public static void showAcceptCancel(Context context, int iconId,
			int titleId, String message, int acceptId, int cancelId,
			DialogInterface.OnClickListener acceptListener,
			DialogInterface.OnClickListener cancelListener) {
		// Cancelable, so back dismisses the dialog without calling either listener.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(titleId).setMessage(message)
				.setNegativeButton(cancelId, cancelListener)
				.setPositiveButton(acceptId, acceptListener).setIcon(iconId)
				.setCancelable(true);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Show an alert with accepted option
	 * 
	 * @param context
	 * @param iconId
	 * @param titleId
	 * @param message
	 * @param closeId
	 * @param closeListener
	 */
	public static void showAlert(Context context, int iconId, int titleId,
			String message, int closeId, DialogInterface.OnClickListener closeListener) {
		// Failures from show() are swallowed, so the alert may not appear and closeListener never
		// runs.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(titleId).setMessage(message)
				.setNeutralButton(closeId, closeListener).setIcon(iconId);
		AlertDialog alert = builder.create();
		try {
			Throwable t = new Throwable();
			t.printStackTrace();
			alert.show();
		} catch (Exception ex) {
			// Just ignore the errors
		}
	}

	/**
	 * Display a progress dialog.
	 * 
	 * @param context
	 * @param title
	 * @param message
	 * @return ProgresDialog created
	 */
	public static ProgressDialog showProgress(Context context, String title,
			String message) {
		return ProgressDialog.show(context, title, message);
	}

	/**
	 * Show a notification to the user that auto-hides after a given time
	 * 
	 * @param context
	 * @param icoId
	 *            Drawable resource id
	 * @param message
	 * @param duration
	 *            in millisecods
	 */
	public static void showNotification(Context context,
			int icoId, String message, final int duration) {
		try {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.dialog_operation, null);
			// The layout's root view must be a TextView or this cast throws.
			TextView popuptext = (TextView) view;
			popuptext.setText(message);
			Drawable ico = context.getResources().getDrawable(icoId);
			// setCompoundDrawables draws nothing without bounds; the icon is 40x40 pixels and sits
			// above the text.
			ico.setBounds(0, 0, 40, 40);
			popuptext.setCompoundDrawables(null, ico, null, null);

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setView(view);
			final AlertDialog dialog = builder.create();
			dialog.show();

			Handler handler = new Handler();
			// The dialog dismisses itself after duration ms.
			handler.postDelayed(new Runnable() {
				public void run() {
					dialog.dismiss();
				}
			}, duration);

		} catch (WindowManager.BadTokenException be) {
			Log.e("NIO", be.getMessage());
		}
	}

}
