/*
 * Object exposed to WebView JavaScript that forwards a checkout-complete call to the callback
 * given at construction, and does nothing if that callback is null.
 */
package com.welmeren.android.interfaces;

import android.webkit.JavascriptInterface;

public class WebCheckoutInterface {
	private CheckoutCompleteCallback checkoutCallback;
	
	public WebCheckoutInterface(CheckoutCompleteCallback cb) {
		checkoutCallback = cb;
	}	
	
	/**
	 * Needed for the method to be callable from JavaScript on API 17 and later.
	 */
	@JavascriptInterface
    public void checkoutComplete() {
        if (checkoutCallback != null)
        	checkoutCallback.checkoutComplete();
    }
  
    public interface CheckoutCompleteCallback {
    	public void checkoutComplete();
    }

}
