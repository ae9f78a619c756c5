/*
 * Keeps static references to the app's tab hosts and their host activities, which those screens
 * register through the setters, and builds the intents that open the player, help, checkout and
 * product detail screens. Tab switching, the basket badge and tab refresh all act on these
 * registered references, so the matching setter must run before them. goToWatchLive checks for
 * null, but the badge and refresh methods do not. Each start method builds its intent through the
 * matching get method and launches it, so the extras are defined in one place.
 */
package com.welmeren.android.ctrl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.welmeren.android.activity.CheckoutWebActivity;
import com.welmeren.android.activity.HelpActivity;
import com.welmeren.android.activity.PlayerActivity;
import com.welmeren.android.activity.ProductDetailsActivity;
import com.welmeren.android.activity.TabHost1Activity;
import com.welmeren.android.activity.TabHost2Activity;
import com.welmeren.android.activity.TabHostActivity;
import com.welmeren.android.cc.R;

public class ActivityCtrl {
	
	/**
	 * Request code passed with the checkout launch, so the calling activity can recognise the
	 * checkout result when it comes back.
	 */
	public static int REQ_CODE_CHECKOUT = 1;
	
	private static TabHost mTabHost;
	private static TabHost mTabHost1;
	private static TabHost1Activity mTabHost1Activity;
	private static TabHost mTabHost2;
	private static TabHost2Activity mTabHost2Activity;
	
	public static void setTabHost(TabHost tabHost) {
		mTabHost = tabHost;
	}

	public static void setTabHost1(TabHost tabHost) {
		mTabHost1 = tabHost;
	}

	public static void setTabHost1Activity(TabHost1Activity tabHostActivity) {
		mTabHost1Activity = tabHostActivity;
	}

	public static void setTabHost2(TabHost tabHost) {
		mTabHost2 = tabHost;
	}
	
	public static void setTabHost2Activity(TabHost2Activity tabHost2Activity) {
		mTabHost2Activity = tabHost2Activity;
	}
	
	/**
	 * Each host is switched only if registered.
	 */
	public static void goToWatchLive() {
		if (mTabHost != null) {
			mTabHost.setCurrentTabByTag(TabHostActivity.TAB_2_TAG);
		}
		if (mTabHost2 != null) {
			mTabHost2.setCurrentTabByTag(TabHost2Activity.TAB_1_TAG);
		}
	}
	
	/**
	 * Shows the count on the basket tab badge and hides the badge when the count is zero or less.
	 * For 3 the badge shows "3"; for 0 the text is set to "0" but the view is gone.
	 */
	public static void setCartTabNotifications(int notifications) {
		TextView t1 = getNotificationsTextView();
		t1.setText(Integer.toString(notifications));
		if (notifications > 0) {
			t1.setVisibility(View.VISIBLE);
		} else {
			t1.setVisibility(View.GONE);
		}
	}
	public static TextView getNotificationsTextView() {
		// Requires setTabHost first and a basket tab whose layout holds
		// R.id.tab_notification; otherwise this throws a NullPointerException.
		TextView t1 = (TextView) mTabHost.getTabWidget().findViewWithTag(TabHostActivity.TAB_3_TAG).findViewById(R.id.tab_notification);
		return t1;
	}
	
	/**
	 * Requires setTabHost1Activity first. The call is handed straight to that activity's
	 * refreshCurrentTab.
	 */
	public static void refreshCurrentTabHost1Activity() {
		mTabHost1Activity.refreshCurrentTab();
	}
	
	public static void refreshCurrentTabHost2Activity() {
		mTabHost2Activity.refreshCurrentTab();
	}
	
	
	/**
	 * Opens the player in on-demand mode for the show code; startVideoPlayer below is the
	 * live-show counterpart.
	 */
	public static void startVodShow(Context context, String code) {
		Intent intent = getVodShowIntent(context, code);
		context.startActivity(intent);
	}
	public static void startVideoPlayer(Context context, String code) {
		Intent intent = getLiveShowIntent(context, code);
		context.startActivity(intent);
	}
	public static void startHelp(Context context, int page) {
		Intent intent = getHelpIntent(context, page);
		context.startActivity(intent);
	}
	
	/**
	 * Launched for a result, so the activity gets REQ_CODE_CHECKOUT back when checkout closes.
	 */
	public static void startCheckout(Activity activity) {
		Intent intent = getCheckoutIntent(activity);
		activity.startActivityForResult(intent, REQ_CODE_CHECKOUT);
	}
	public static void startProductDetails(Context context, String code) {
		Intent intent = getProductDetailsIntent(context, code);
		context.startActivity(intent);
	}
	
	public static Intent getVodShowIntent(Context context, String code) {
		Intent intent = getVideoPlayerIntent(context, code);
		intent.putExtra("action", PlayerActivity.ACTION_VODSHOW);
		return intent;
	}
	public static Intent getLiveShowIntent(Context context, String code) {
		Intent intent = getVideoPlayerIntent(context, code);
		intent.putExtra("action", PlayerActivity.ACTION_LIVESHOW);
		return intent;
	}
	/**
	 * Base player intent that carries only the show code. The two wrappers above add the action
	 * extra that picks live or on-demand playback.
	 */
	public static Intent getVideoPlayerIntent(Context context, String code) {
		Intent intent = new Intent(context, PlayerActivity.class);
		intent.putExtra("code", code);
		return intent;
	}

	public static Intent getWatchLiveIntent(Context context) {
		Intent intent = new Intent(context, TabHostActivity.class);
		return intent;
	}

	public static Intent getHelpIntent(Context context, int page) {
		Intent intent = new Intent(context, HelpActivity.class);
		intent.putExtra("page", page);
		return intent;
	}
	public static Intent getCheckoutIntent(Context context) {
		Intent intent = new Intent(context, CheckoutWebActivity.class);
		return intent;
	}
	
	public static Intent getProductDetailsIntent(Context context, String code) {
		Intent intent = new Intent(context, ProductDetailsActivity.class);
		intent.putExtra("code", code);
		return intent;
	}
	
}
