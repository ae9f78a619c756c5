/*
 * Tests the store tab's three sub-tabs by launching the app, reaching a sub-tab through the
 * AppTest helpers, and comparing what its views show with the JSON those helpers return for the
 * matching server path. Taps then check which activity the host has on top and which "code" extra
 * it got. One test drives ImageBoot directly to check how views that share one image URL learn
 * that it loaded. The offers test also moves the app clock to check the refresh and the empty-list
 * jump.
 */
package com.welmeren.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.welmeren.android.cc.R;
import com.welmeren.android.ctrl.DataCtrl;
import com.welmeren.android.ui.ImageBoot;
import com.welmeren.android.util.FormatUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The store tab. */
public class StoreTest extends AppTest {

	@Test
	public void pickOfTheDayShowsTheServersPicksAndOpensTheirDetails() {
		TabHostActivity main = launch();
		Activity store = select(main, TabHostActivity.TAB_1_TAG);
		Tab11Activity picks = (Tab11Activity) tab(store, TabHost1Activity.TAB_1_TAG);

		JsonArray expected = items("/picks");
		Gallery cover = picks.findViewById(R.id.coverflow_gallery);
		// The cover-flow adapter must hold exactly one entry per pick in the /picks answer.
		assertEquals(expected.size(), cover.getAdapter().getCount());
		// By the time launch returns, every image DataCtrl holds for today's picks must be loaded,
		// not just the one on screen.
		for (ImageBoot image : DataCtrl.getTodaysPicksImages()) assertTrue(image.isImageLoaded());
		assertEquals(str(expected.get(0), "description"), text(picks, R.id.coverflow_title));
		// The raw server price goes through FormatUtil.formatPrice, so both sides are compared in
		// the formatted form the screen uses.
		assertEquals(FormatUtil.formatPrice(str(expected.get(0), "price")), text(picks, R.id.coverflow_price_now));

		// store_button_1 acts on the first pick, so the details screen must get that pick's
		// itemcode as its "code" extra.
		click(picks.findViewById(R.id.store_button_1));
		assertTrue(host.top() instanceof ProductDetailsActivity);
		assertEquals(str(expected.get(0), "itemcode"), host.top().getIntent().getStringExtra("code"));
	}

	@Test
	public void viewsSharingAThumbnailTellTheirListenersItLoaded() {
		Context c = RuntimeEnvironment.getApplication();
		// nanoTime makes the URL new on each run, so no other ImageBoot in this JVM has loaded it
		// before this test.
		String url = "http://localhost/thumbs/shared" + System.nanoTime() + ".png";
		List<Boolean> told = new ArrayList<>();
		ImageBoot first = new ImageBoot(c, url, R.drawable.empty_thumb);
		ImageBoot waiting = new ImageBoot(c, url, R.drawable.empty_thumb);
		// The listener records only the loaded flag, one entry per call.
		waiting.setOnImageLoadedListener((u, image, loaded) -> told.add(loaded));
		first.load();
		waiting.load();    // waits on the first view's download
		waitFor("the thumbnail", first::isImageLoaded);
		ImageBoot later = new ImageBoot(c, url, R.drawable.empty_thumb);
		later.setOnImageLoadedListener((u, image, loaded) -> told.add(loaded));
		later.load();      // takes the finished download
		// The first view has no listener, so the list is exactly two trues: one from the view that
		// waited on the download and one from the view that took the finished one.
		assertEquals(List.of(true, true), told);
	}

	@Test
	public void onAirNowListsTheLiveShowsProducts() {
		TabHostActivity main = launch();
		Activity store = select(main, TabHostActivity.TAB_1_TAG);
		Tab12Activity onAir = (Tab12Activity) select(store, TabHost1Activity.TAB_2_TAG);

		// The live show's products are the "items" array inside the /live object, not a separate
		// path.
		JsonArray expected = server("/live").getAsJsonObject().getAsJsonArray("items");
		ListView list = onAir.getListView();
		assertEquals(expected.size(), list.getAdapter().getCount());
		View first = row(list, 0);
		assertEquals(str(expected.get(0), "description"), text(first, R.id.list_item_title));
		// The row's button opens the first product, and the test checks that the new top activity
		// got its itemcode.
		click(first.findViewById(R.id.list_item_button));
		assertEquals(str(expected.get(0), "itemcode"), host.top().getIntent().getStringExtra("code"));
	}

	@Test
	public void specialOffersListTheOffersRefreshEvery900sAndAnEmptyListGoesToWatchLive() {
		TabHostActivity main = launch();
		Activity store = select(main, TabHostActivity.TAB_1_TAG);
		Tab13Activity offers = (Tab13Activity) select(store, TabHost1Activity.TAB_3_TAG);

		JsonArray expected = items("/offers");
		assertEquals(expected.size(), offers.getListView().getAdapter().getCount());
		View first = row(offers.getListView(), 0);
		assertEquals(str(expected.get(0), "description"), text(first, R.id.list_item_title));
		// Offer rows show the earlier price as well.
		assertEquals(View.VISIBLE, first.findViewById(R.id.list_item_price_before).getVisibility());

		// Holds the current list object, so the refresh can be detected by reference rather than
		// by content.
		Object before = offers.products;
		// 900 s of app clock is the refresh period in the test name; advance fires the delayed
		// messages that come due in that span.
		host.advance(Duration.ofSeconds(900));
		waitFor("the offers refresh", () -> offers.products != before);
		assertNotSame(before, offers.products);

		// Tapping the list's empty view leaves the store and lands on the TV tab's first sub-tab,
		// the live show.
		click(offers.findViewById(android.R.id.empty));
		assertEquals(TabHostActivity.TAB_2_TAG, ((android.widget.TabHost) main.findViewById(R.id.tabhost)).getCurrentTabTag());
		assertEquals(TabHost2Activity.TAB_1_TAG, ((TabHost2Activity) tab(main, TabHostActivity.TAB_2_TAG)).tc.getCurrentTab());
	}
}
