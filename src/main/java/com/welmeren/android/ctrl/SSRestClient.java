/*
 * Sends GET and POST requests through one AsyncHttpClient, resolving each relative path against
 * the instance's base URL and logging each request. Because the client is static, settings applied
 * in any call carry over to every instance and every later call.
 */
package com.welmeren.android.ctrl;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SSRestClient {

    /**
     * Shared by all instances: post sets no timeout or headers, so it uses whatever the last get
     * left, and the user agent switches between the two strings depending on which method ran
     * last.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    private String baseUrl;

    public SSRestClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @SuppressLint("SimpleDateFormat")
    public void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.setUserAgent("ExampleShop Mobile (Android " + android.os.Build.VERSION.RELEASE + "; " + android.os.Build.MODEL + ")");
        // 20000 ms, that is 20 seconds.
        client.setTimeout(20000);
        client.addHeader("Accept-Language", "en-gb,en;q=0.5");
        client.addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        client.get(getAbsoluteUrl(url), params, responseHandler);

        Calendar cal = Calendar.getInstance();
        // The English locale keeps month names in the log the same on every device.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
        // Logged after the request is dispatched; params is appended through its string form.
        Log.d("API REQUEST", "[" + sdf.format(cal.getTime()) + "] " + getAbsoluteUrl(url) + "?" + params);
    }

    public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.setUserAgent("ExampleShop Mobile App (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")");
        client.post(getAbsoluteUrl(url), params, responseHandler);
        Log.d("SSRestClient:post", getAbsoluteUrl(url) + "?" + params);
    }

    private String getAbsoluteUrl(String relativeUrl) {
        // Plain concatenation adds no separator, so either the base or the relative path must
        // carry the slash.
        return baseUrl + relativeUrl;
    }

}
