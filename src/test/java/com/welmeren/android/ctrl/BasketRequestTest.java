/*
 * Tests ISDRestClient's basket request. One real signed POST to /baskets/0 goes to localhost, with
 * the main looper pumped until the response handler fills in the answer. The signature and
 * Authorization header are compared with an HMAC-SHA256 this test computes itself from
 * KEY_PRIVATE. Further checks cover which request types carry a body and the static helpers that
 * read responses and basket states.
 */
package com.welmeren.android.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** The signed basket request, and the helpers it rests on. */
@RunWith(RobolectricTestRunner.class)
public class BasketRequestTest {

	private final ISDRestClient client = new ISDRestClient(RuntimeEnvironment.getApplication(), "http://localhost");

	/**
	 * Base64 of HMAC-SHA256 over the UTF-8 text, keyed with the UTF-8 bytes of KEY_PRIVATE, which
	 * is the value the client's header must carry.
	 */
	private static String hmac(String text) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(ISDRestClient.KEY_PRIVATE.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void signedRequestReachesTheBasketAndItsAnswerReachesTheHandler() throws Exception {
		JsonObject line = new JsonObject();
		line.addProperty("IsisStyleCode", "100006");
		line.addProperty("Quantity", "1");
		AtomicReference<String> answer = new AtomicReference<>();
		// The handler stores the body on a 200, or "status N" otherwise, so a wrong status shows
		// its code when the parse below fails.
		client.req(ISDRestClient.POST, "/baskets/0", line, response -> {
			answer.set(ISDRestClient.status(response, 200) ? ISDRestClient.getBody(response) : "status " + ISDRestClient.getStatusCode(response));
			return null;
		});
		// The handler runs on the main looper, so the loop idles that looper every 20 ms. It stops
		// when the answer arrives or after 20 s.
		long end = System.currentTimeMillis() + 20000;
		while (answer.get() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		JsonObject added = JsonParser.parseString(answer.get()).getAsJsonObject();
		assertEquals("100006", added.get("IsisStyleCode").getAsString());
		// The basket answer echoes the style code and assigns a positive BasketId.
		assertTrue(added.get("BasketId").getAsInt() > 0);
	}

	@Test
	public void theAuthorizationHeaderCarriesTheSignatureAndBodyHashes() throws Exception {
		String signature = client.getSignature(ISDRestClient.PUT, "/baskets/7");
		// The signature text is the method, a CRLF, and the path, with no host.
		assertEquals("PUT\r\n/baskets/7", signature);
		String body = "{\"Quantity\":\"2\"}";
		String header = client.getAuthenticationHeader(signature, body);
		// The header holds "Signature=" plus the HMAC of the signature text and, after a space,
		// "BodyHash=" plus the HMAC of the body. A null body drops the BodyHash part.
		assertEquals("Signature=" + hmac(signature) + " BodyHash=" + hmac(body), header);
		assertEquals("Signature=" + hmac(signature), client.getAuthenticationHeader(signature, null));

		// A PUT carries the body as its entity and the header as Authorization. A DELETE built
		// from the same arguments is not entity-enclosing, so its body is dropped.
		HttpRequest put = client.getHttpReq(ISDRestClient.PUT, "http://localhost/baskets/7", header, body);
		assertEquals(header, put.getFirstHeader("Authorization").getValue());
		assertEquals(body, EntityUtils.toString(((HttpEntityEnclosingRequest) put).getEntity()));
		HttpRequest delete = client.getHttpReq(ISDRestClient.DELETE, "http://localhost/baskets/7", header, body);
		assertFalse(delete instanceof HttpEntityEnclosingRequest);
	}

	@Test
	public void statusHelpersReadTheResponse() {
		// A null response gives status -1 and an empty body.
		assertEquals(-1, ISDRestClient.getStatusCode(null));
		HttpResponse created = new BasicHttpResponse(HttpVersion.HTTP_1_1, 201, "Created");
		assertTrue(ISDRestClient.status(created, 201));
		// With no Location header the basket id is null, and with one it is the last path segment,
		// "123".
		assertNull(ISDRestClient.getBasketIdFromLocationHeader(created));
		created.addHeader("Location", "http://localhost/baskets/123");
		assertEquals("123", ISDRestClient.getBasketIdFromLocationHeader(created));
		assertEquals("", ISDRestClient.getBody(null));

		// A basket in state PD can still be updated, but one in state CMP cannot.
		assertTrue(ISDRestClient.basketUpdatable(ISDRestClient.BASKET_STATUS_PD));
		assertFalse(ISDRestClient.basketUpdatable(ISDRestClient.BASKET_STATUS_CMP));
		// Each byte becomes two uppercase hex digits, so 0x0A gives "0A" and the signed byte 0xFF
		// still gives "FF".
		assertEquals("0AFF", ISDRestClient.byteArrayToHexString(new byte[] { 0x0A, (byte) 0xFF }));
	}
}
