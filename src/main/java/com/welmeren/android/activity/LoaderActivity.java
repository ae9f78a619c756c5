/*
 * Runs the splash screen that gets the app's data ready before opening TabHostActivity. It checks
 * for a network, initialises Startup asynchronously, then either launches the app straight away
 * when DataCtrl reports everything updated or requests all feeds and counts their completions
 * through the OnUpdateListener callbacks. When every feed has succeeded without an error,
 * background updates start and TabHostActivity is launched for result; its return finishes this
 * activity and onDestroy ends the process. Failures along the way show a dialog whose button
 * closes the activity.
 */
package com.welmeren.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.widget.ProgressBar;

import com.welmeren.android.cc.R;
import com.welmeren.android.ctrl.DataCtrl;
import com.welmeren.android.ctrl.DataUpdateCtrl;
import com.welmeren.android.ctrl.DialogCtrl;
import com.welmeren.android.event.OnUpdateListener;
import com.welmeren.android.model.Startup;
import com.welmeren.android.util.AndroidUtil;
import com.welmeren.android.util.ConnectivityUtil;
import com.yixia.zi.utils.UIUtils;

@SuppressLint("NewApi")
public class LoaderActivity extends Activity implements OnUpdateListener {

	@SuppressWarnings("unused")
	private static final String LOGTAG = LoaderActivity.class.getSimpleName();

	private Context mContext;

	/**
	 * feedsTotal is the count returned by requestAll; feedsCompleted counts successful callbacks,
	 * and errorThrown stops both further error dialogs and the launch.
	 */
	private int feedsTotal;
	private int feedsCompleted;
	private boolean errorThrown;

	private ProgressBar progressBar;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v("Loader", "onActivityResult()");
		// TabHostActivity is started for result from here, so its return closes the loader too.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		// Allow network access on the main thread
		if (AndroidUtil.supportsGingerbread()) {
			try {
				StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitNetwork().permitAll().build());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		initStartupData();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// Checks the connection, then loads the startup data
	private void initStartupData(){
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// No active network and a network that is not connected both count as offline.
		boolean isConnected = activeNetwork != null &&
				activeNetwork.isConnected();

		if (!isConnected) {
			showConnectionErrorDialog();
		} else {
			Startup.init(this, new Startup.InitCallback() {
				@Override
				public void onSuccess() {
					LoaderActivity.this.init();
				}

				@Override
				public void onFail(Exception ex) {
					Log.e(LOGTAG, "Startup failed", ex);
					showRetrieveDataError();
				}
			});
		}
	}

	public void init() {
		initLayout();
		int speedClass = ConnectivityUtil.getNetworkSpeedClass(this);
		if (!DataCtrl.updatedAll()) {
			// No speed class is treated as unusable, and an error is shown instead of
			// downloading.
			if (speedClass != ConnectivityUtil.CONN_SPEED_CLASS_NULL) {
				initData();
			} else {
				throwError();
			}
		} else {
			// With all data already updated the download is skipped entirely.
			initApp();
		}
	}

	public void initLayout() {
		setContentView(R.layout.splash);
		progressBar = (ProgressBar) findViewById(R.id.splash_progressbar);
		progressBar.setProgress(0);
	}

	public void initData() {
		// Get new data
		errorThrown = false;
		feedsCompleted = 0;
		DataCtrl.init(getApplicationContext());
		feedsTotal = DataCtrl.requestAll(this);
	}

	public void initApp() {
		Log.d("LoaderActivity", "initApp");

		Intent intent = new Intent(this, TabHostActivity.class);
		// Started for result so that onActivityResult runs when the tabs close.
		startActivityForResult(intent, 1);
	}

	private void showConnectionErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("An active internet connection is required in order to use this app.")
		.setTitle("No Internet");

		builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				LoaderActivity.this.finish();
			}
		});

		AlertDialog dialog = builder.create();

		dialog.show();

	}

	private void showRetrieveDataError(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("There was an error retrieving the data sources.")
		.setTitle("");

		builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				LoaderActivity.this.finish();
			}
		});

		AlertDialog dialog = builder.create();

		dialog.show();

	}

	/********************
	 * Callback methods *
	 ********************/

	@Override
	public void onUpdateRequired() {
	}

	@Override
	public void onUpdateCompleted(boolean success) {
		// Sets the bar from DataCtrl's overall progress scaled to the bar's maximum; for example
		// 0.4 with a max of 100 gives 40, the cast dropping any fraction, and this runs for failed
		// updates too.
		progressBar.setProgress((int) (DataCtrl.getProgress() * progressBar.getMax()));
		if (success) {
			feedsCompleted++;
			// Example: with three feeds, the third success launches the app, unless an error was
			// reported earlier.
			if (feedsCompleted >= feedsTotal && !errorThrown) {
				DataUpdateCtrl.start();
				DataCtrl.removeAllListeners();
				initApp();
			}
		}
	}

	@Override
	public void onUpdateError(String message) {
		// Only the first error is reported, so several failing feeds produce a single dialog.
		if (!errorThrown) {
			errorThrown = true;
			new Throwable().printStackTrace(); // Display logs in case of exception
			throwError();
		}
	}

	/******************
	 * Util functions *
	 ******************/

	public void throwError() {
		// Shows the loading error while a network is still available, otherwise the connection
		// error.
		if (UIUtils.isNetworkAvailable(mContext)) {
			DialogCtrl.showErrorLoading(this, clickListener);
		} else {
			DialogCtrl.showErrorConnect(this, clickListener);
		}
	}

	DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Calls onPause directly, which here only calls the superclass, then closes the
			// loader.
			onPause();
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// kill the app process
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
