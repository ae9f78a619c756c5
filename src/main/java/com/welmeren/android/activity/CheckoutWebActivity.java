/*
 * Hosts the web checkout for the current basket: on creation it builds the screen, reads the
 * basket id, shows a loading dialog and loads the checkout page into a CheckoutWebView. The web
 * view reports progress through checkoutStatusListener, which hides the loading dialog, marks the
 * confirm step or triggers the completed state, while checkoutComplete also empties the basket. A
 * Handler that reposts itself polls cancelButtonHidden, so the cancel button disappears shortly
 * after the confirm status arrives. Back, cancel and continue-shopping all go through
 * goBackToBasket, which closes at once after completion and otherwise asks for confirmation.
 */
package com.welmeren.android.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.welmeren.android.cc.R;
import com.welmeren.android.ctrl.BasketService;
import com.welmeren.android.ctrl.DialogCtrl;
import com.welmeren.android.event.OnStatusChangedListener;
import com.welmeren.android.interfaces.WebCheckoutInterface;
import com.welmeren.android.model.Startup;
import com.welmeren.android.ui.CheckoutWebView;
import com.welmeren.android.util.AndroidUtil;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class CheckoutWebActivity extends Activity implements WebCheckoutInterface.CheckoutCompleteCallback {

	public static final String SHOP_TRACKING_PAGE = "Checkout";

	/**
	 * Status codes passed to onStatusChanged; only LOADED, CLOSE and CONFIRM change anything,
	 * while PROCESSING and ERROR are ignored.
	 */
	public static final int STATUS_LOADED = -1;
	public static final int STATUS_PROCESSING = 0;
	public static final int STATUS_CLOSE = 1;
	public static final int STATUS_ERROR = 2;
	public static final int STATUS_CONFIRM = 3;

	Activity mActivity;
	CheckoutWebView webview;
	Button continueShoppingButton;
	Button cancelButton;
	String basketId;
	String trackingId;

	/**
	 * Set only in showCompleted; it switches goBackToBasket from asking to cancel to closing
	 * directly.
	 */
	private boolean checkoutCompleted = false;

	/**
	 * Written by the status listener on CONFIRM and read by the polling handler, which hides the
	 * cancel button on its next run.
	 */
	boolean cancelButtonHidden = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Devices older than Gingerbread are locked to portrait.
		if (AndroidUtil.getAndroidVersion() < Build.VERSION_CODES.GINGERBREAD) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		mActivity = this;
		init();
	}

	public void onBackPressed() {
		goBackToBasket();
	}

	public void disclose() {
		finish();
	}

	public void init() {
		initLayout();
		initData();
		initWidget();
		// Starts the cancel-button poll immediately; the handler then posts itself again every 200
		// ms.
		checkCancelHidden.sendMessageDelayed(new Message(), 0);
	}

	public void initLayout() {
		setContentView(R.layout.checkout);
		continueShoppingButton = (Button) findViewById(R.id.continue_shopping_button);
		continueShoppingButton.setText(R.string.continue_shopping);
		continueShoppingButton.setVisibility(View.GONE);
		continueShoppingButton.setOnClickListener(goBackToBasketListener);
		cancelButton = (Button) findViewById(R.id.header_button_cancel);
		cancelButton.setOnClickListener(goBackToBasketListener);
		cancelButton.setVisibility(View.VISIBLE);
		webview = (CheckoutWebView) findViewById(R.id.checkout_webview);
		webview.setOnStatusChangedListener(checkoutStatusListener);
	}

	public void initData() {
		BasketService basketService = BasketService.getInstance(this);
		basketId = String.valueOf(basketService.getBasket(this).BasketId);
		trackingId = getString(R.string.analytics_key);
	}

	public void initWidget() {
		DialogCtrl.showLoading(this, cancelLoadingListener);
		// Startup's checkout URL is a format pattern into which basketId is substituted; Locale.US
		// keeps the formatting the same whatever the device locale.
		String url = String.format(Locale.US, Startup.getCheckoutUrl(), basketId);
		webview.loadUrl(url);
	}

	public void showError() {
		DialogCtrl.showCheckoutError(this, cancelDialogListener);
	}

	public void showCancel() {
		DialogCtrl.showCheckoutCancel(mActivity, cancelDialogListener);
	}

	public void showCompleted() {
		// Posted with runOnUiThread so the view and dialog changes run on the UI thread whichever
		// thread calls this, for example checkoutComplete.
		runOnUiThread(new Runnable() {
			public void run() {
				continueShoppingButton.setVisibility(View.VISIBLE);
				checkoutCompleted = true;
				DialogCtrl.showCheckoutCompleted(CheckoutWebActivity.this, completeDialogListener);
			}
		});
	}

	public void hideCancelButton() {
		// Hides only; nothing in this class shows the button again once the flag is set.
		if (cancelButtonHidden) {
			cancelButton.setVisibility(View.GONE);
		}
	}

	// Custom behaviors
	private static class CancelHiddenHandler extends Handler {
		private final WeakReference<CheckoutWebActivity> mActivity;

		CancelHiddenHandler(CheckoutWebActivity activity) {
			mActivity = new WeakReference<>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			// The activity is held weakly so the pending message does not keep it alive; if get()
			// returns null the call throws, the empty catch absorbs it and no further message is
			// posted, which ends the poll.
			if (mActivity != null) {
				super.handleMessage(msg);
				try {
					mActivity.get().hideCancelButton();
					mActivity.get().checkCancelHidden.sendMessageDelayed(new Message(), 200);
				}
				catch (Exception e) {
				}
			}
		}
	}

	Handler checkCancelHidden = new CancelHiddenHandler(this);

	/********************
	 * Callback methods *
	 ********************/

	View.OnClickListener goBackToBasketListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goBackToBasket();
		}
	};

	/**
	 * Cancelling the loading dialog does not close checkout directly but opens the cancel
	 * confirmation.
	 */
	DialogInterface.OnCancelListener cancelLoadingListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			showCancel();
		}
	};

	DialogInterface.OnClickListener cancelDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Only the positive button closes the activity; any other button leaves checkout open.
			if (which == DialogInterface.BUTTON_POSITIVE) {
				disclose();
			}
		}
	};

	DialogInterface.OnClickListener completeDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Makes the continue button visible, so it is on screen whichever of this listener and
			// showCompleted runs.
			continueShoppingButton.setVisibility(View.VISIBLE);
		}
	};

	OnStatusChangedListener checkoutStatusListener = new OnStatusChangedListener() {
		@Override
		public void onStatusChanged(int status, String message) {
			if (status == STATUS_LOADED) {
				DialogCtrl.hideLoading();
			} else if (status == STATUS_PROCESSING) {
			}
			else if (status == STATUS_CLOSE) {
				showCompleted();
			}
			else if (status == STATUS_ERROR) {
			}
			else if (status == STATUS_CONFIRM) {
				// Only sets the flag; the polling handler hides the button within about 200 ms.
				cancelButtonHidden = true;
			}
		}
	};

	/**********************
	 * Checkout callbacks *
	 **********************/

	@Override
	public void checkoutComplete() {
		// Empties the stored basket first, then reuses the same completion path as the CLOSE
		// status.
		cleanBasket();
		showCompleted();
	}

	private void cleanBasket() {
		BasketService.getInstance(this).cleanBasket(this);
	}

	private void goBackToBasket() {
		// Example: after checkoutComplete, pressing back finishes at once; before it, back opens
		// the cancel dialog and only its positive button finishes.
		if (checkoutCompleted) {
			disclose();
		}
		else {
			showCancel();
		}
	}
}
