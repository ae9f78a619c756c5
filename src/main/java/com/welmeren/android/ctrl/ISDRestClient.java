/*
 * Sends signed JSON HTTP requests to a basket web service and hands each raw response to a
 * caller's ResponseHandler. req builds a signature from the method and service path, then HMACs it
 * and the JSON body with SHA-256 into the Authorization header. It builds the request and runs it
 * on an AsyncTask with a fresh HttpClient. The handler is called on the UI thread in
 * onPostExecute, after which the client is shut down. Static helpers read status codes, bodies,
 * the Location header and basket status strings from responses.
 */
package com.welmeren.android.ctrl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.google.gson.JsonObject;
import com.welmeren.android.cc.R;
import com.welmeren.android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestFactory;
import org.apache.http.HttpResponse;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.RequestLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class ISDRestClient {
    /**
     * Used only to read the string resources that template the signature and the Authorization
     * header.
     */
    private Context mContext;
    public final static String POST   = "POST";
    public final static String GET    = "GET";
    public final static String PUT    = "PUT";
    public final static String DELETE = "DELETE";
    public static final String KEY_PRIVATE = "YOUR_PRIVATE_KEY";
    public static final String BASKET_STATUS_PRE = "PreCheckout";
    public static final String BASKET_STATUS_IN = "InCheckout";
    public static final String BASKET_STATUS_CMP = "BasketCompleted";
    public static final String BASKET_STATUS_PD = "PaymentDeclined";

    private String baseUrl;

    public ISDRestClient(Context context, String baseUrl) {
        mContext = context;
        this.baseUrl = baseUrl;
    }

    /**
     * Maps the four method names to Apache request classes; any other name yields null. Only the
     * method-and-uri overload is used, by getHttpReq.
     */
    HttpRequestFactory requestFactory = new HttpRequestFactory() {
        public HttpRequest newHttpRequest(RequestLine requestline) throws MethodNotSupportedException {
            return null;
        }
        public HttpRequest newHttpRequest(String method, String uri) throws MethodNotSupportedException {
            return method.equals(POST) ? new HttpPost(uri): (
                   method.equals(GET)  ? new HttpGet(uri)  : (
                   method.equals(PUT)  ? new HttpPut(uri)  : (
                   method.equals(DELETE)  ? new HttpDelete(uri)  : null
            )));
        }
    };

    public HttpParams getParamsInstance() {
        return new BasicHttpParams();
    }

    @SuppressLint("NewApi")
	public <T> void req (String method, String service, JsonObject params, ResponseHandler<T> responseHandler) throws Exception {
        // All signing and request building happen on the calling thread; only the network call
        // runs in the background.
        String signature = getSignature( method, service );
        String body = paramsToString( params );
        String header = getAuthenticationHeader (signature, body);
        String url = getAbsoluteUrl(service);
        AsyncTask<Object, Boolean, HttpResponse> asyncReq = new AsyncTask<Object, Boolean, HttpResponse>() {
            public ResponseHandler responseHandler;
            public HttpClient httpclient;
            protected void onPreExecute() {
                super.onPreExecute();
            }
            protected HttpResponse doInBackground (Object... params) {
                HttpResponse response = null;
                try {
                    httpclient = (HttpClient) params[0];
                    HttpRequest  httpreq = (HttpRequest ) params[1];
                    // The handler is stored before execute, so if the call throws, the handler
                    // still runs with a null response; handlers must accept null, for which
                    // getStatusCode returns -1.
                    this.responseHandler = (ResponseHandler) params[2];
                    response = httpclient.execute((HttpUriRequest) httpreq);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }
            protected void onPostExecute (HttpResponse response) {
                if (this.responseHandler != null) {
                	try {
                		// Exceptions from the handler are caught and printed, so the client
                		// shutdown below still runs.
                		this.responseHandler.handleResponse(response);
                	} catch (Exception e) {
                		e.printStackTrace();
                	}
                }
                // Each request has its own client: its connections close once the handler is done.
                if (httpclient != null) httpclient.getConnectionManager().shutdown();
            }
        };
        // The client, request and handler are passed as task params and read back in
        // doInBackground by position.
        HttpClient httpclient = getHttpClient(url);
        HttpRequest httpreq = getHttpReq (method, url, header, body);
        
        // From Honeycomb on, plain execute runs tasks one at a time, so the thread pool executor
        // lets requests run in parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            asyncReq.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, httpclient, httpreq, responseHandler);
        } else {
            asyncReq.execute(httpclient, httpreq, responseHandler);
        }
    }

    public static String getBasketIdFromLocationHeader (HttpResponse response) {
    	String lastPathSegment = null;
    	// Returns the last path segment of the Location header, so a Location ending in
    	// /baskets/42 gives 42, or null when there is no such header.
    	Header h = response.getFirstHeader("Location");
    	if (h != null) {
    		Uri uri = Uri.parse(h.getValue());
    		lastPathSegment = uri.getLastPathSegment();
    	}
    	return lastPathSegment;
    }

    public static boolean status (HttpResponse response, int status) {
        return status == getStatusCode(response);
    }

    public static int getStatusCode( HttpResponse response ) {
        // A null response or missing status line maps to -1, so status never matches a real HTTP
        // code then.
        return (response == null || response.getStatusLine() == null)? -1 :response.getStatusLine().getStatusCode();
    }

    public static String getBody( HttpResponse response ) {
        return HttpHelper.getBody( response );
    }

   public static boolean basketUpdatable (String status) {
        // Pre-checkout, in-checkout and payment-declined baskets can be changed; a completed or
        // unknown status cannot. status must not be null.
        return status.equals(BASKET_STATUS_PRE) || status.equals(BASKET_STATUS_IN) || status.equals(BASKET_STATUS_PD);
    }

    public String paramsToString (JsonObject params) {
        return (params != null)? params.toString() : null;
    }

    public String getSignature (String method, String service) {
        // The resource template is filled with method and service, then every space, including any
        // in method or service, becomes CRLF before signing.
        return mContext.getString(R.string.isd_cart_http_header_auth_signature, method, service).replace(" ", "\r\n");
    }

    public StringEntity getBodyEntity(String body) throws UnsupportedEncodingException {
        StringEntity se = new StringEntity( body, "UTF-8");
        return se;
    }

    public HttpClient getHttpClient (String url) {
        return new DefaultHttpClient();
    }

    public HttpRequest getHttpReq(String method, String url, String header, String body) throws UnsupportedEncodingException, MethodNotSupportedException {
        HttpRequest req = requestFactory.newHttpRequest(method, url);
        req.setHeader("Accept", "application/json");
        req.setHeader("Content-Type", "application/json");
        req.setHeader("Authorization", header);

        // A body is attached only to POST and PUT; for GET and DELETE it is dropped, though
        // getAuthenticationHeader still signs it.
        if (body != null) {
            try {
                StringEntity entity = getBodyEntity(body);
                if (method.equals(POST)) {
                    ((HttpPost)req).setEntity( entity );
                } else if (method.equals(PUT)) {
                    ((HttpPut)req).setEntity( entity );
                }
            } catch (Exception e) {
            	// A body that can't be encoded is logged, and the request goes out without it.
            	e.printStackTrace();
            }
        }

        return req;
    }

    private String getAbsoluteUrl(String relativeUrl) {
        // Plain concatenation, so baseUrl and the service path must supply the slash between them.
        return baseUrl + relativeUrl;
    }

    public String getAuthenticationHeader(String signature, String body) throws InvalidKeyException, NoSuchAlgorithmException, UnsupportedEncodingException {
        String signature_hash = encodeBase64_HmacSHA256(signature, KEY_PRIVATE);
        String header = mContext.getString(R.string.isd_cart_http_header_auth1, signature_hash);
        // The body hash part is appended after a space only when there is a body.
        if (body != null) {
            String body_hash = encodeBase64_HmacSHA256(body, KEY_PRIVATE);
            header += " " + mContext.getString(R.string.isd_cart_http_header_auth2, body_hash);
        }
        return header;
    }

    public String encodeBase64_HmacSHA256(String src, String key) throws NoSuchAlgorithmException, UnsupportedEncodingException, InvalidKeyException {
        Mac mac = Mac.getInstance("HmacSHA256");
        // Key and message are both encoded as UTF-8 bytes; the 32-byte SHA-256 MAC is then
        // Base64-encoded.
        SecretKeySpec secret = new SecretKeySpec(key.getBytes("UTF-8"), mac.getAlgorithm());
        mac.init(secret);
        byte[] bytes = src.getBytes("UTF-8");
        byte[] digest = mac.doFinal(bytes);
        String result = Base64.encode(digest);
        return result;
    }


    public static String byteArrayToHexString(byte[] b) {
        // Two hex digits per byte: masking gives 0 to 255, values under 16 get a leading zero, so
        // bytes 10 and -1 become 0A and FF. Locale.US keeps the upper-casing independent of the
        // device locale.
        StringBuffer sb = new StringBuffer(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            int v = b[i] & 0xff;
            if (v < 16) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(v));
        }
        return sb.toString().toUpperCase(Locale.US);
    }

    public static class HttpHelper {
        public static String getBody(HttpResponse response) {
            String result = "";
            try {
                // Any failure, including a null response or entity, is printed and returns an
                // empty string.
                result = EntityUtils.toString(response.getEntity());
            } catch (Exception e) {
                 e.printStackTrace();
            }
            return result;
        }
    }
}
