/*
 * Shows a web page whose address comes from the launching Intent's "url" extra, with a loading
 * dialog that the web view's LOADED status removes. Back, the done button and cancelling the
 * loading dialog each finish the activity without confirmation.
 */
package com.welmeren.android.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.welmeren.android.cc.R;
import com.welmeren.android.ctrl.DialogCtrl;
import com.welmeren.android.event.OnStatusChangedListener;
import com.welmeren.android.ui.CustomWebView;
import com.welmeren.android.util.AndroidUtil;

public class CustomWebActivity extends Activity {

	public static final String SHOP_TRACKING_PAGE = "Web";

	/**
	 * The only status the listener reacts to; it has the same value as the LOADED status of the
	 * checkout screen.
	 */
	public static final int STATUS_LOADED = -1;

	Activity mActivity;
	CustomWebView webview;
	Button doneButton;
	String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AndroidUtil.getAndroidVersion() < Build.VERSION_CODES.GINGERBREAD) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		mActivity = this;
		init();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled here; repeats from a held key and all other keys go
		// to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// Hides the loading dialog first, since the page may still be loading when back is
			// pressed.
			DialogCtrl.hideLoading();
			disclose();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void disclose() {
		finish();
	}

	public void init() {
		initLayout();
		initData();
		initWidget();
	}

	public void initLayout() {
		setContentView(R.layout.web);
		doneButton = (Button) findViewById(R.id.header_button_done);
		doneButton.setOnClickListener(doneButtonListener);
		doneButton.setVisibility(View.VISIBLE);
		webview = (CustomWebView) findViewById(R.id.custom_webview);
		webview.setOnStatusChangedListener(checkoutStatusListener);
	}

	public void initData() {
		// Read once here and passed unchanged to loadWeb.
		url = getIntent().getStringExtra("url");
	}

	public void initWidget() {
		DialogCtrl.showLoading(this, cancelLoadingListener);
		webview.loadWeb(url);
	}

	View.OnClickListener doneButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			disclose();
		}
	};

	DialogInterface.OnCancelListener cancelLoadingListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			// Unlike checkout, cancelling the load closes the screen immediately.
			disclose();
		}
	};

	OnStatusChangedListener checkoutStatusListener = new OnStatusChangedListener() {
		@Override
		public void onStatusChanged(int status, String message) {
			if (status == STATUS_LOADED) {
				DialogCtrl.hideLoading();
			}
		}
	};

}
