/*
 * Hosts the checkout page in a WebView with JavaScript enabled and two script bridges, and reports
 * page state to an OnStatusChangedListener. Links on the checkout URL's host load in place, and
 * links to other hosts open in the browser. After a page finishes, it reports STATUS_LOADED and
 * runs script that reads the page's mobile_status field and returns it through
 * CheckoutJSI.fireState. The context must implement WebCheckoutInterface.CheckoutCompleteCallback,
 * and a listener must be set before the first page finishes.
 */
package com.welmeren.android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welmeren.android.activity.CheckoutWebActivity;
import com.welmeren.android.event.OnStatusChangedListener;
import com.welmeren.android.interfaces.WebCheckoutInterface;
import com.welmeren.android.model.Startup;
import com.welmeren.android.util.AndroidUtil;

public class CheckoutWebView extends WebView {
	Context mContext;
	CheckoutWebView self;
	OnStatusChangedListener onStatusChangedListener;
	/**
	 * True from an in-place load started in shouldOverrideUrlLoading until the next
	 * onPageFinished.
	 */
	private boolean isRedirectUrlActive;
	
	public CheckoutWebView(Context context) {
		super(context);

		initialise(context);
	}
		
	public CheckoutWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initialise(context);
	}

	public CheckoutWebView(Context context, AttributeSet attrs, int defStyle) {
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
		this.clearCache(false);
		this.clearHistory();
		// The cast throws ClassCastException during construction if the context does not implement
		// CheckoutCompleteCallback.
		this.addJavascriptInterface(new WebCheckoutInterface((WebCheckoutInterface.CheckoutCompleteCallback) mContext), "AndroidCheckoutProcess");
		this.addJavascriptInterface(new CheckoutJSI(), "CheckoutJSI");

		this.setWebViewClient(new CustomWebViewClient());
	}
	
	private class CustomWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d("NIO", "shouldOverrideUrlLoading()" + url);	
			// Only the checkout's own host is loaded here, where the page bridges are exposed; a
			// link to any other host opens in the browser.
			if (!Uri.parse(Startup.getCheckoutUrl()).getHost().equals(Uri.parse(url).getHost())) {
				AndroidUtil.openBrowser(mContext, url);
				return true;
			}
			isRedirectUrlActive = true;
			loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Log.d("NIO", "onPageFinished() " + url);	
			
			// Status reporting and script injection are skipped once after an in-place load. The
			// flag is then cleared, so the next finished page reports again.
			if( !isRedirectUrlActive ) {
				onStatusChangedListener.onStatusChanged(CheckoutWebActivity.STATUS_LOADED, "");
				self.loadUrl("javascript:window.CheckoutJSI.fireState(document.getElementById('mobile_status').value);");
			}
			isRedirectUrlActive = false;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			Log.e("NIO", "Webview ssl failed > " + error);
			super.onReceivedSslError(view, handler, error);
		}
		
	}
		
	/**
	 * Hands the page's mobile_status, a CheckoutWebActivity.STATUS_* number, to the status listener.
	 */
	public class CheckoutJSI {
		@JavascriptInterface
		public void fireState(String state) {
			// Bridge methods run on a WebView background thread, not the UI thread.
			// Integer.parseInt throws NumberFormatException when mobile_status is not a whole
			// number, for example an empty field.
			onStatusChangedListener.onStatusChanged(Integer.parseInt(state), state);
		}
	}

	public void setOnStatusChangedListener(OnStatusChangedListener listener) {
		this.onStatusChangedListener = listener;
	}

}
