/*
 * Shows a web page in a WebView with JavaScript on and its cache cleared, and keeps navigation on
 * the host of the URL given to loadWeb. Each finished page reports STATUS_LOADED to the listener,
 * which must be set before the first page finishes.
 */
package com.welmeren.android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welmeren.android.activity.CustomWebActivity;
import com.welmeren.android.event.OnStatusChangedListener;

public class CustomWebView extends WebView {
	Context mContext;
	CustomWebView self;
	OnStatusChangedListener onStatusChangedListener;
	/**
	 * Set only by loadWeb; a plain loadUrl call leaves it unchanged, so the host check keeps using
	 * the earlier value.
	 */
	String baseUrl;
	
	public CustomWebView(Context context) {
		super(context);

		initialise(context);
	}
		
	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initialise(context);
	}

	public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initialise(context);
	}

	public void initialise(Context context) {
		mContext = context;
		self = this;

		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void init() {
		getSettings().setJavaScriptEnabled(true);
		getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		getSettings().setSupportMultipleWindows(false);
		getSettings().setSupportZoom(false);
		getSettings().setSavePassword(false);
		this.setVerticalScrollBarEnabled(true);
		this.clearCache(true);
		this.clearHistory();

		this.setWebViewClient(new CustomWebViewClient());
	}
	
	public void loadWeb(String url) {
		this.baseUrl = url;
		super.loadUrl(url);
	}

	private class CustomWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true cancels the navigation, so a link to another host, or one with no
			// host such as a mailto: link, is dropped and nothing opens.
			boolean res = true;

			String newHost = Uri.parse(url).getHost();

			// Only URLs on the same host as the base URL are left to the default handling
			if (newHost != null) {

				// If baseUrl was never set, Uri.parse throws, the exception is swallowed and the
				// link is dropped. For a matching host, the default handler returns false and the
				// WebView loads the link.
				try {
					if (newHost.equals(Uri.parse(baseUrl).getHost())) {
						res = super.shouldOverrideUrlLoading(view, url);
					}
				} catch (Exception e) {
				}
			}

			return res;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			onStatusChangedListener.onStatusChanged(CustomWebActivity.STATUS_LOADED, "");
		}
	}
	
	public void setOnStatusChangedListener(OnStatusChangedListener listener) {
		this.onStatusChangedListener = listener;
	}

}
