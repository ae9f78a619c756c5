/*
 * Keeps the prompt's state in a private preferences file: a launch counter bumped in each
 * onCreate, and a flag that ends counting altogether. One shared listener serves all three
 * buttons, tells them apart by which one was pressed, and commits its change before dismissing the
 * dialog.
 */
package com.welmeren.android.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.welmeren.android.cc.R;
import com.welmeren.android.util.AndroidUtil;

/**
 * Base activity that counts the app's launches and, once LAUNCHES_UNTIL_PROMPT is reached, asks
 * the user to rate the app. Rating opens the app's store page; "later" starts the count again;
 * rating and "never" stop the prompt for good.
 */
public class AppiraterBase extends Activity {

	public static final String PREFS = "appirater";
	public static final String KEY_LAUNCHES = "launches";
	public static final String KEY_DONT_SHOW = "dont_show";
	public static final int LAUNCHES_UNTIL_PROMPT = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
		// Once the flag is set, the counter is neither read nor written again.
		if (prefs.getBoolean(KEY_DONT_SHOW, false)) return;

		int launches = prefs.getInt(KEY_LAUNCHES, 0) + 1;
		// The count is committed before the check, so it is kept even if the dialog is left
		// without a choice; for example, a stored 4 becomes 5, which meets the threshold of 5 and
		// prompts.
		prefs.edit().putInt(KEY_LAUNCHES, launches).commit();
		if (launches >= LAUNCHES_UNTIL_PROMPT) showRateDialog(prefs);
	}

	private void showRateDialog(final SharedPreferences prefs) {
		String message = getString(R.string.appirate_utils_message_before_appname) + AndroidUtil.getAppName(this)
				+ getString(R.string.appirate_utils_message_after_appname);

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences.Editor ed = prefs.edit();
				if (which == DialogInterface.BUTTON_POSITIVE) {
					ed.putBoolean(KEY_DONT_SHOW, true);
					AndroidUtil.openBrowser(AppiraterBase.this, "market://details?id=" + getPackageName());
				} else if (which == DialogInterface.BUTTON_NEUTRAL) {
					// After a reset to 0, the count reaches 5 again on the fifth following launch,
					// so the prompt returns then.
					ed.putInt(KEY_LAUNCHES, 0);
				} else {
					// The remaining button, the negative one, stops the prompt just as rating
					// does.
					ed.putBoolean(KEY_DONT_SHOW, true);
				}
				ed.commit();
				dialog.dismiss();
			}
		};

		new AlertDialog.Builder(this)
				.setTitle(AndroidUtil.getAppName(this))
				.setMessage(message)
				.setPositiveButton("Rate", listener)
				.setNeutralButton("Remind me later", listener)
				.setNegativeButton("No, thanks", listener)
				.create().show();
	}
}
