/*
 * Walks the shopping flows against the stub shop server: product details with their option
 * spinners, adding to the basket, editing and emptying the basket, failures when the basket
 * service cannot be reached, the checkout web page with its JavaScript bridges, and the More menu.
 * The helpers chain together: details opens a product and waits until it is shown, add picks the
 * options and quantity on that screen and checks the badge against the server's item count, and
 * basketWith opens the basket tab on one added line. Server state is read back through fetch, so
 * assertions compare the screen with what the server holds.
 */
package com.welmeren.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welmeren.android.cc.R;
import com.welmeren.android.host.AppHost;
import com.welmeren.android.ctrl.ActivityCtrl;
import com.welmeren.android.ctrl.BasketService;
import com.welmeren.android.ctrl.DialogCtrl;
import com.welmeren.android.interfaces.WebCheckoutInterface;
import com.welmeren.android.model.Startup;
import com.welmeren.android.ui.CheckoutWebView;
import com.welmeren.android.util.FormatUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Product details, add to basket, the basket, checkout and More. */
public class ShopTest extends AppTest {

	/**
	 * Starts the details screen from the main activity, steps the host so it is on top, then waits
	 * until its product is shown; the cast fails if anything else tops the stack.
	 */
	private ProductDetailsActivity details(TabHostActivity main, String code) {
		ActivityCtrl.startProductDetails(main, code);
		host.step();
		ProductDetailsActivity d = (ProductDetailsActivity) host.top();
		waitFor("the product", () -> productShown(d));
		return d;
	}

	/**
	 * Lists a spinner's items as strings, in adapter order.
	 */
	private static List<String> entries(Spinner s) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < s.getAdapter().getCount(); i++) out.add(String.valueOf(s.getAdapter().getItem(i)));
		return out;
	}

	private void choose(Spinner s, String value) {
		// Selecting by text relies on entries matching the adapter's order; the short run gives
		// the selection listeners time to act, for example refilling the second option.
		s.setSelection(entries(s).indexOf(value));
		host.run(100);
	}

	private static String basketId() {
		// Reads the id from the basket service instance obtained with a null context; after
		// checkout completes it is expected to be "0".
		return BasketService.getInstance(null).BasketId;
	}

	private static JsonObject basket() {
		return server("/baskets/" + basketId()).getAsJsonObject();
	}

	/** Adds a product through its details screen: the basket badge counts it and the screen closes. */
	private void add(TabHostActivity main, String code, String option1, String option2, int quantity) {
		ProductDetailsActivity d = details(main, code);
		if (option1 != null) choose(d.option1Spinner, option1);
		if (option2 != null) choose(d.option2Spinner, option2);
		// Quantity entries are taken to start at 1, so quantity n is position n - 1; for example,
		// 2 selects position 1.
		d.quantitySpinner.setSelection(quantity - 1);
		click(d.findViewById(R.id.store_button_1));
		// Matches the done string among all dialog texts the host has collected, not only the
		// latest dialog.
		waitFor("the done notice", () -> AppHost.dialogTexts().toString().contains(main.getString(R.string.dialog_done)));
		TextView badge = ActivityCtrl.getNotificationsTextView();
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals(String.valueOf(basket().get("ItemCount").getAsInt()), badge.getText().toString());
		// Advancing the clock 1.2 seconds lets the screen's delayed close run before it is checked
		// as finishing.
		host.advance(Duration.ofMillis(1200));
		assertTrue(d.isFinishing());
	}

	/** A basket of one product, open on its tab. */
	private Tab3Activity basketWith(TabHostActivity main, String code) {
		add(main, code, null, null, 1);
		Tab3Activity cart = (Tab3Activity) select(main, TabHostActivity.TAB_3_TAG);
		// A single child row means the basket list has loaded its one line.
		waitFor("the basket", () -> cart.list.getChildCount() == 1);
		return cart;
	}

	@Test
	public void detailsOfAProductWithOptionsFillTheSecondOptionFromTheFirst() {
		TabHostActivity main = launch();
		ProductDetailsActivity d = details(main, "100002");
		assertEquals("100002", text(d, R.id.store_details_code));
		assertEquals("Cashmere Blend Jumper", text(d, R.id.store_details_title));
		assertEquals(FormatUtil.formatPrice("39.5"), text(d, R.id.store_details_price_now));
		assertEquals(View.GONE, d.findViewById(R.id.store_details_price_before).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.store_container_option1).getVisibility());
		assertEquals(List.of("Navy", "Red"), entries(d.option1Spinner));
		assertEquals(List.of("L", "M", "S"), entries(d.option2Spinner));
		// The sizes follow the chosen colour: Navy offers L, M and S, while Red offers only L and
		// M, so picking Red refills the second spinner.
		choose(d.option1Spinner, "Red");
		assertEquals(List.of("L", "M"), entries(d.option2Spinner));

		click(d.findViewById(R.id.header_button_done));
		assertTrue(d.isFinishing());
	}

	@Test
	public void detailsOfAProductWithoutOptionsShowOffersAndOpenItsWebPage() {
		TabHostActivity main = launch();
		ProductDetailsActivity d = details(main, "100001");
		TextView before = d.findViewById(R.id.store_details_price_before);
		assertEquals(View.VISIBLE, before.getVisibility());
		assertEquals(FormatUtil.formatPrice("69.99"), before.getText().toString());
		// Masking the paint flags proves the old price is struck through.
		assertTrue((before.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals(View.GONE, d.findViewById(R.id.store_container_option1).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.store_container_promo).getVisibility());
		assertTrue(text(d, R.id.store_promo).startsWith("Free spare spool"));
		assertEquals(View.VISIBLE, d.findViewById(R.id.store_details_flexipay).getVisibility());
		assertEquals("3 monthly payments of £16.66", text(d, R.id.store_label_installments));

		click(d.findViewById(R.id.store_details_moreinfo));
		// More info asks before leaving; accepting sends the product's web page to the browser.
		press(latestAlert(), ACCEPT);
		Intent browser = host.outside.get(host.outside.size() - 1);
		assertEquals("http://localhost/web/100001", browser.getDataString());
	}

	@Test
	public void addToBasketSendsTheChosenVariantAndRefusesASoldOutOne() {
		TabHostActivity main = launch();
		add(main, "100002", "Navy", "M", 2);
		add(main, "100001", null, null, 1);
		JsonArray lines = basket().getAsJsonArray("BasketItems");
		// The line carries the chosen variant's product code, Navy M of 100002 here, while the
		// product without options carries zero suffixes.
		assertEquals("100002-01-02", str(lines.get(0), "ISISProductCode"));
		assertEquals(2, lines.get(0).getAsJsonObject().get("Quantity").getAsInt());
		assertEquals("100001-000-000", str(lines.get(1), "ISISProductCode"));
		// The badge counts items, not lines: two jumpers plus one other product make 3.
		assertEquals("3", ActivityCtrl.getNotificationsTextView().getText().toString());

		ProductDetailsActivity d = details(main, "100002");
		// Choosing the sold-out size must leave the basket at two lines and keep the screen open.
		choose(d.option2Spinner, "L");    // Navy L is sold out
		click(d.findViewById(R.id.store_button_1));
		waitFor("the error notice", () -> AppHost.dialogTexts().toString().contains(main.getString(R.string.dialog_error)));
		assertEquals(2, basket().getAsJsonArray("BasketItems").size());
		assertTrue(!d.isFinishing());
	}

	/** The dialogs shown so far, once the app has had time to send and reload what it would. */
	private int dialogsWhenQuiet() {
		// Three rounds of running and advancing 1.2 seconds give any sends, reloads and notices
		// time to appear before the dialogs are counted.
		for (int i = 0; i < 3; i++) {
			host.run(300);
			host.advance(Duration.ofMillis(1200));
		}
		return ShadowDialog.getShownDialogs().size();
	}

	@Test
	public void basketShowsTheServersLinesAndTotalsChangesQuantitiesAndRemovesLines() {
		TabHostActivity main = launch();
		add(main, "100003", null, null, 1);
		add(main, "100006", null, null, 1);
		// The count is taken before each step so that dialogsWhenQuiet shows how many notices that
		// step caused.
		int beforeOpening = ShadowDialog.getShownDialogs().size();
		Tab3Activity cart = (Tab3Activity) select(main, TabHostActivity.TAB_3_TAG);
		waitFor("the basket", () -> cart.list.getChildCount() == 2);
		// each line's quantity spinner reports its setup once: an open basket sends nothing
		assertEquals(beforeOpening + 1, dialogsWhenQuiet());
		JsonObject b = basket();
		View line = cart.list.getChildAt(0);
		assertEquals("Ceramic Cookware Set", text(line, R.id.cart_item_title));
		assertEquals(FormatUtil.formatPrice("89.0"), text(line, R.id.cart_item_price));
		assertEquals(FormatUtil.formatPrice(String.valueOf(b.get("Subtotal").getAsDouble())), text(cart, R.id.cart_subtotal));
		assertEquals(FormatUtil.formatPrice(String.valueOf(b.get("OrderTotal").getAsDouble())), text(cart, R.id.cart_total));
		assertEquals(View.VISIBLE, cart.findViewById(R.id.cart_warn_flexipay).getVisibility());

		// a new quantity goes to the server once, the basket reloads once and the totals follow
		int beforeChange = ShadowDialog.getShownDialogs().size();
		Spinner quantity = line.findViewById(R.id.cart_item_quantity);
		// Position 2 is quantity 3, so with the other line's 1 the item count becomes 4.
		quantity.setSelection(2);
		waitFor("the new quantity", () -> basket().get("ItemCount").getAsInt() == 4);
		// Exactly two new dialogs are expected for the change; a third would mean a repeated send
		// or reload.
		assertEquals(beforeChange + 2, dialogsWhenQuiet());
		assertEquals(FormatUtil.formatPrice(String.valueOf(basket().get("Subtotal").getAsDouble())), text(cart, R.id.cart_subtotal));
		assertEquals(FormatUtil.formatPrice(String.valueOf(basket().get("TotalDiscount").getAsDouble())), text(cart, R.id.cart_discounts));
		// A zero discount fails here, because the higher quantity is expected to earn one.
		assertNotEquals(FormatUtil.formatPrice("0"), text(cart, R.id.cart_discounts));

		// remove asks first; the last line gone, the basket says it is empty
		for (int left = 1; left >= 0; left--) {
			click(cart.list.getChildAt(0).findViewById(R.id.button_remove));
			press(latestAlert(), ACCEPT);
			// The loading dialog field is null again once the removal request has finished.
			waitFor("the removal", () -> field(DialogCtrl.class, null, "loadingDialog") == null);
			assertEquals(left, basket().getAsJsonArray("BasketItems").size());
			host.advance(Duration.ofMillis(1200));
			// The lambda cannot capture the changing loop variable, so the count is copied into an
			// effectively final local.
			int lines = left;
			waitFor("the lines left", () -> cart.list.getChildCount() == lines);
		}
		waitFor("the empty basket", () -> text(cart, R.id.cart_label_items).equals(cart.getString(R.string.cart_label_items_empty)));
		// With no lines left, the totals block is hidden.
		assertEquals(View.GONE, cart.findViewById(R.id.cart_calculus).getVisibility());
	}

	@Test
	public void basketChangesThatCannotReachTheServerShowTheErrorNotice() throws Exception {
		TabHostActivity main = launch();
		Tab3Activity cart = basketWith(main, "100003");
		java.lang.reflect.Field basketUrl = Startup.class.getDeclaredField("basketUrl");
		basketUrl.setAccessible(true);
		// Nothing is expected to listen on port 1 of localhost, so every later basket request from
		// the app fails to connect.
		basketUrl.set(field(Startup.class, null, "mInstance"), "http://localhost:1/baskets/%s");
		String error = main.getString(R.string.dialog_error);

		click(cart.list.getChildAt(0).findViewById(R.id.button_remove));
		press(latestAlert(), ACCEPT);
		waitFor("the error notice", () -> AppHost.dialogTexts().toString().contains(error));
		host.advance(Duration.ofMillis(1200));
		((Spinner) cart.list.getChildAt(0).findViewById(R.id.cart_item_quantity)).setSelection(2);
		waitFor("the error notice", () -> AppHost.dialogTexts().toString().contains(error));
		// The server still holds quantity 1, which shows that neither the removal nor the change
		// reached it.
		assertEquals(1, basket().getAsJsonArray("BasketItems").get(0).getAsJsonObject().get("Quantity").getAsInt());
	}

	private static String status(String page) {
		// Pulls the numeric mobile_status hidden value out of a checkout page; if it is missing,
		// the assertion prints the whole page.
		Matcher m = Pattern.compile("id=\"mobile_status\" value=\"(\\d+)\"").matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	@Test
	public void checkoutLoadsTheBasketsPageFollowsItsStateAndCompletes() throws Exception {
		TabHostActivity main = launch();
		Tab3Activity cart = basketWith(main, "100006");
		String id = basketId();

		click(cart.findViewById(R.id.cart_button_checkout));
		CheckoutWebActivity checkout = (CheckoutWebActivity) host.top();
		CheckoutWebView web = checkout.findViewById(R.id.checkout_webview);
		// The checkout page URL is the checkout path followed by the basket id.
		assertEquals("http://localhost/checkout/" + id, shadowOf((WebView) web).getLastLoadedUrl());

		// back before the end asks to confirm; "no" stays
		checkout.onBackPressed();
		assertEquals(checkout.getString(R.string.dialog_checkout_cancel_message), alertMessage(latestAlert()));
		press(latestAlert(), CANCEL);
		assertTrue(!checkout.isFinishing());

		// the page reports its state through the status bridge, as CheckoutWebView asks it to
		CheckoutWebView.CheckoutJSI state = (CheckoutWebView.CheckoutJSI) shadowOf((WebView) web).getJavascriptInterface("CheckoutJSI");
		// Running onPageFinished makes the view inject a script that calls CheckoutJSI.fireState,
		// which shows up as the last loaded URL.
		shadowOf((WebView) web).getWebViewClient().onPageFinished(web, "http://localhost/checkout/" + id);
		assertTrue(shadowOf((WebView) web).getLastLoadedUrl().contains("CheckoutJSI.fireState"));
		// Feeding the start page's status and then the confirm page's moves the screen to its
		// final state, after which the cancel button is hidden.
		state.fireState(status(fetch("GET", "/checkout/" + id, null)));
		state.fireState(status(fetch("GET", "/checkout/" + id + "/confirm", null)));
		// The 300 ms advance lets the posted UI updates run.
		host.advance(Duration.ofMillis(300));
		assertEquals(View.GONE, checkout.findViewById(R.id.header_button_cancel).getVisibility());

		// a link to another host opens in the browser, away from the page's bridges; the checkout's own load here
		WebViewClient client = shadowOf((WebView) web).getWebViewClient();
		String page = shadowOf((WebView) web).getLastLoadedUrl();
		// A link to a foreign host is taken over and sent to the browser, while the web view keeps
		// its current page.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://pay.example.com/card"));
		host.step();
		assertEquals("http://pay.example.com/card", host.outside.get(host.outside.size() - 1).getDataString());
		assertEquals(page, shadowOf((WebView) web).getLastLoadedUrl());
		// A link on the checkout host loads inside the view itself.
		client.shouldOverrideUrlLoading(web, "http://localhost/checkout/" + id + "/confirm");
		assertEquals("http://localhost/checkout/" + id + "/confirm", shadowOf((WebView) web).getLastLoadedUrl());

		((WebCheckoutInterface) shadowOf((WebView) web).getJavascriptInterface("AndroidCheckoutProcess")).checkoutComplete();
		host.step();
		assertEquals(checkout.getString(R.string.dialog_checkout_completed_message), alertMessage(latestAlert()));
		assertEquals(View.VISIBLE, checkout.findViewById(R.id.continue_shopping_button).getVisibility());
		assertEquals("0", basketId());
		assertTrue(!server("/baskets/" + id).getAsJsonObject().get("BasketExists").getAsBoolean());
		click(checkout.findViewById(R.id.continue_shopping_button));
		assertTrue(checkout.isFinishing());
	}

	@Test
	public void moreListsTheServersMenuWithTheVersionAndOpensLinkedPages() {
		TabHostActivity main = launch();
		Tab4Activity more = (Tab4Activity) select(main, TabHostActivity.TAB_4_TAG);
		JsonArray menu = server("/startup").getAsJsonObject().getAsJsonArray("moreMenu");
		// There is one preference per menu entry in the startup answer; the first is the version
		// row, which has no intent.
		assertEquals(menu.size(), more.getPreferenceScreen().getPreferenceCount());
		Preference version = more.getPreferenceScreen().getPreference(0);
		assertEquals("Version", version.getTitle());
		assertEquals("Version 3.0.3", version.getSummary());
		assertNull(version.getIntent());

		// Clicking position 1 of the screen's list opens the second menu entry's link in the
		// custom web screen.
		more.getPreferenceScreen().onItemClick(more.getListView(), null, 1, 1);
		host.step();
		CustomWebActivity web = (CustomWebActivity) host.top();
		assertEquals(str(menu.get(1), "linkAddress"), shadowOf((WebView) web.findViewById(R.id.custom_webview)).getLastLoadedUrl());
		click(web.findViewById(R.id.header_button_done));
		// Done on that screen returns to the main activity.
		assertTrue(host.top() instanceof TabHostActivity);
	}
}
