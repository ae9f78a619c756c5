/*
 * Shows the app's dialogs and runs the basket service calls behind them. Basket actions show the
 * shared loading dialog and call the blocking BasketService on a new thread. They then refetch the
 * basket and post to the main looper to hide the loading dialog and update the cart tab count.
 * Listener callbacks from these workers run on the background thread, not the UI thread. The other
 * methods build confirm, alert or short notification dialogs through DialogUtil, passing one click
 * listener for both buttons, so that listener must check which button was pressed.
 */
package com.welmeren.android.ctrl;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.welmeren.android.activity.TabHostActivity;
import com.welmeren.android.cc.R;
import com.welmeren.android.event.OnGetProductListener;
import com.welmeren.android.event.OnUpdateListener;
import com.welmeren.android.model.Basket;
import com.welmeren.android.model.FullProduct;
import com.welmeren.android.model.New;
import com.welmeren.android.model.Show;
import com.welmeren.android.model.Startup;
import com.welmeren.android.util.AndroidUtil;
import com.welmeren.android.util.DialogUtil;

import java.util.Locale;

public class DialogCtrl {
	
	/**
	 * Holds the one loading dialog on screen. Showing another first hides the one before.
	 */
	private static ProgressDialog loadingDialog;
	/**
	 * How long showDone and showError keep their notification up; not final, so it can be changed
	 * at run time.
	 */
	public static int NOTIFICATION_VISIBLE_MILLIS = 1000;

	/* CART */
	
	public static void showGetProductDetails(final Context c, final String code, final OnGetProductListener detailsUpdateListener) {

		// The listener is called on this worker thread, with the product on success or an error
		// message when the service returns null.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				BasketService basketService = BasketService.getInstance(c);
				FullProduct fullProduct = basketService.getProductDetails(c, code);
				
				if (fullProduct != null) {
					if (detailsUpdateListener != null) {
						detailsUpdateListener.onUpdateCompleted(fullProduct);
					}
				} else {
					if (detailsUpdateListener != null) {
						detailsUpdateListener.onUpdateError("The product couldn't be retrieved.");
					}
				}
				
			}
		}).start();
		
	}
	
	public static void showAddToCart(final Context c, final FullProduct fullProduct, final FullProduct.Variants variant, final int quantity, final OnUpdateListener parentUpdateListener) {

		// The cancel listener only hides the dialog; the worker thread keeps running and still
		// reports to the listener.
		OnCancelListener loadingListener = new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				hideLoading();
			}
		};

		// The loading dialog stays up until updateBasketNotificationAndDone hides it or the user
		// cancels it.
		showLoading(c, loadingListener);

		new Thread(new Runnable() {
			
			@Override
			public void run() {

				BasketService basketService = BasketService.getInstance(c);
				Basket.AddToBasket.AddToBasketReceiveModel response = basketService.addToBasket(c, fullProduct.IsisStyleCode, variant, quantity);
				
				if (response != null) {
					// A reply whose IsisStyleCode is empty counts as a failure even though the
					// service answered.
					if (TextUtils.isEmpty(response.IsisStyleCode)) {
						parentUpdateListener.onUpdateError("The basket returned has no id");
					} else {
						Basket.GetBasket.GetBasketReceiveModel getBasketResponse = basketService.getBasket(c);
						if (getBasketResponse != null) {
							int itemsCount = getBasketResponse.ItemCount;
							updateBasketNotificationAndDone(c, itemsCount);
						}
						// Reports true only when the basket refetch returned data; this can run
						// before the posted UI update does.
						parentUpdateListener.onUpdateCompleted(getBasketResponse != null);
					}
				} else {
					parentUpdateListener.onUpdateError("The item couldn't be added");
				}
			}
		}).start();

	}
	
	public static void updateBasketNotificationAndDone(final Context context, final int itemsCount) {
		// Posting to the main looper lets worker threads call this, since the dialog and tab views
		// must be touched on the UI thread.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				hideLoading();
				// Hides the spinner before showing the done notice, then sets the cart tab badge
				// to the basket's item count.
				showDone(context);
				ActivityCtrl.setCartTabNotifications(itemsCount);
			}
		});
	}
	
	/**
	 * Same as updateBasketNotificationAndDone without the done notice; used after removing or
	 * updating an item.
	 */
	public static void updateBasketNotification(final Context context, final int itemsCount) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				hideLoading();
				ActivityCtrl.setCartTabNotifications(itemsCount);
			}
		});
	}
	
	public static void showRemoveFromCart(final Context c, final OnUpdateListener removeUpdateListener, final String basketItemId, final String page) {
		
		final OnCancelListener loadingListener = new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				hideLoading();
			}
		};

		// Used for both buttons; only the accept button starts the removal, and cancel just closes
		// the dialog.
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON1) { // Accept
					showLoading(c, loadingListener);
					
					// The service calls block, so they run on a background thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							BasketService basketService = BasketService.getInstance(c);
							// The removal result goes to removeUpdateListener from the service;
							// the basket is then fetched again only to refresh the tab count.
							basketService.removeFromBasket(c, basketItemId, removeUpdateListener);
					
							/* Notification */
					
							Basket.GetBasket.GetBasketReceiveModel basket = basketService.getBasket(c);
							// A failed refetch leaves the tab count as it was.
							if (basket != null) updateBasketNotification(c, basket.ItemCount);
						}
					}).start();
					
				}
			}
		};
		String msg = c.getString(R.string.dialog_cart_remove_message);
		// The message is loaded from resources here, while the title and button labels are passed
		// as resource ids.
		DialogUtil.showAcceptCancel(c, android.R.drawable.ic_dialog_alert, R.string.dialog_cart_remove_title, msg, R.string.dialog_accept, R.string.dialog_cancel, clickListener, clickListener);
		
	}

	public static void showUpdateProduct(final Context c, final Basket.GetBasket.BasketItem basketItem, final OnUpdateListener updateListener) {
		
		OnCancelListener loadingListener = new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				hideLoading();
			}
		};

		showLoading(c, loadingListener);
		
		// The service calls block, so they run on a background thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				BasketService basketService = BasketService.getInstance(c);
				// The item's current Quantity is sent as a string, so basketItem must already hold
				// the new quantity.
				basketService.updateBasket(c, basketItem, String.valueOf(basketItem.Quantity), updateListener);
		
				/* Notification */
		
				Basket.GetBasket.GetBasketReceiveModel basket = basketService.getBasket(c);
				if (basket != null) updateBasketNotification(c, basket.ItemCount);
			}
		}).start();
		
	}
	
	/* NEWS */

	public static void showGoOnline(final Context context, final New n) {
		String msg = context.getString(R.string.dialog_goonline_message);
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON1) { // Accept
					// Accepting opens the news item's link in a browser and records a Confirm
					// analytics event; cancel does nothing.
					AndroidUtil.openBrowser(context, n.getLinkUrl());
					AnalyticsCtrl.trackNews("Confirm", n);
				}
			}
		};
		DialogUtil.showAcceptCancel(context, android.R.drawable.ic_dialog_info, R.string.dialog_goonline_title, msg, R.string.dialog_accept, R.string.dialog_cancel, clickListener, clickListener);
	}

	public static void showGoOnline(final Context context, final String productId, final String page) {
		String msg = context.getString(R.string.dialog_goonline_message);
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON1) { // Accept
					// The product web URL is a format string filled with productId; Locale.US
					// keeps the formatting independent of the device locale.
					String url = String.format(Locale.US, Startup.getProductWebUrl(), productId);
					AndroidUtil.openBrowser(context, url);
				}
			}
		};
		DialogUtil.showAcceptCancel(context, android.R.drawable.ic_dialog_info, R.string.dialog_goonline_title, msg, R.string.dialog_accept, R.string.dialog_cancel, clickListener, clickListener);
	}
	
	public static void showNotVodError(final Context c, OnClickListener clickListener) {
		// Unlike the other alerts, this message is a fixed string rather than a resource.
		String msg = "This video is not currently available to watch on catch-up.";
		DialogUtil.showAlert(c, android.R.drawable.ic_dialog_alert, R.string.not_vod_title, msg, R.string.dialog_close, clickListener);
	}

	public static void showErrorConnect(final Context c, OnClickListener clickListener) {
		String msg = c.getString(R.string.dialog_error_conn_message);
		DialogUtil.showAlert(c, android.R.drawable.ic_dialog_alert, R.string.dialog_error_conn_title, msg, R.string.dialog_close, clickListener);
	}
	
	public static void showErrorLoading(final Context c, OnClickListener clickListener) {
		String msg = c.getString(R.string.dialog_error_load_message);
		DialogUtil.showAlert(c, android.R.drawable.ic_dialog_alert, R.string.dialog_error_load_title, msg, R.string.dialog_close, clickListener);
	}
	
	public static void showReminder(final Context context, Show s) {
		// The show title fills the message resource's format argument.
		String msg = context.getString(R.string.dialog_remind_set_message, s.getTitle());
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		};
		DialogUtil.showAcceptCancel(context, android.R.drawable.ic_dialog_info, R.string.dialog_remind_set_title, msg, R.string.dialog_accept, R.string.dialog_cancel, clickListener, clickListener);
	}
	
	public static void showReminderAlarm(final Context context, Show s) {
		String msg = context.getString(R.string.dialog_remind_fire_message, s.getTitle());
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON1) { // Accept
					// Accepting the fired reminder opens the tab host activity.
					AndroidUtil.openActivity(context, TabHostActivity.class);
				}
			}
		};
		DialogUtil.showAcceptCancel(context, android.R.drawable.ic_dialog_info, R.string.dialog_remind_fire_title, msg, R.string.dialog_accept, R.string.dialog_cancel, clickListener, clickListener);
	}

	/* Loading */
	
	public static ProgressDialog showLoading(Context c, OnCancelListener onCancelListener) {
		// A null context returns null and leaves any current loading dialog alone.
		if (c != null) {
			hideLoading();
			loadingDialog = DialogUtil.showProgress(c, "", c.getString(R.string.dialog_loading_message));
			if (loadingDialog != null) {
				// Back and touches outside cancel it and call the caller's cancel listener; every
				// caller in this class passes one that calls hideLoading.
				loadingDialog.setCancelable(true);
				loadingDialog.setCanceledOnTouchOutside(true);
				loadingDialog.setOnCancelListener(onCancelListener);
			}
			// May be null if DialogUtil.showProgress returned null.
			return loadingDialog;
		}
		return null;
	}

	public static void hideLoading() {
		// A dialog that is no longer showing keeps its reference until the next showLoading
		// overwrites it.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			try {
				loadingDialog.dismiss();
				loadingDialog = null;
			} catch (Exception e) {
				// Any exception from dismiss is printed, and the field then keeps the old dialog.
				e.printStackTrace();
			}
		}
	}

	public static void showDone(Context c) {
		String msg = c.getString(R.string.dialog_done);
		// Shown as a timed notification with the done icon rather than a dialog that needs a tap.
		DialogUtil.showNotification(c, R.drawable.iw_done, msg, NOTIFICATION_VISIBLE_MILLIS);
	}

	public static void showError(Context c) {
		String msg = c.getString(R.string.dialog_error);
		DialogUtil.showNotification(c, R.drawable.iw_error, msg, NOTIFICATION_VISIBLE_MILLIS);
	}

	/* Checkout */

	public static void showCheckoutCancel(Context c, OnClickListener onClickListener) {
		String msg = c.getString(R.string.dialog_checkout_cancel_message);
		DialogUtil.showAcceptCancel(c, android.R.drawable.ic_dialog_alert, R.string.dialog_checkout_cancel_title, msg, R.string.dialog_yes, R.string.dialog_no, onClickListener, onClickListener);

	}

	public static void showCheckoutCompleted(Context c, OnClickListener clickListener) {
		String msg = c.getString(R.string.dialog_checkout_completed_message);
		DialogUtil.showAlert(c, android.R.drawable.ic_dialog_info, R.string.dialog_checkout_completed_title, msg, R.string.dialog_close, clickListener);
	}

	public static void showCheckoutError(Context c, OnClickListener clickListener) {
		String msg = c.getString(R.string.dialog_checkout_error_message);
		DialogUtil.showAlert(c, android.R.drawable.ic_dialog_info, R.string.dialog_checkout_error_title, msg, R.string.dialog_close, clickListener);
	}

}
