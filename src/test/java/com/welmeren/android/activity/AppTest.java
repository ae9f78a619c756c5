package com.welmeren.android.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.welmeren.android.ctrl.SSRestClient;
import com.welmeren.android.host.AppHost;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Runs the app from its launcher activity against the shop server (stubs/), the way a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected final AppHost host = new AppHost();

	/** Each test is a new start of the app's process: no screen of an earlier one is held. */
	@org.junit.Before
	public void newProcess() {
		Tab22Activity.InitListHandler.mActivity = null;
		Tab21Activity.ScheduleUpdateHandler.mActivity = null;
	}

	/** Lets the feed requests and a product load a test leaves running finish before the next test starts. */
	@org.junit.After
	public void settle() {
		long end = System.currentTimeMillis() + 10000;
		while ((!com.welmeren.android.ctrl.DataCtrl.updatedAll() || feedRequestsRunning()) && System.currentTimeMillis() < end) host.run(50);
		host.step();
		end = System.currentTimeMillis() + 10000;
		while (host.top() instanceof ProductDetailsActivity && !productShown(host.top()) && System.currentTimeMillis() < end) host.run(50);
	}

	/** Whether the feeds' shared client still runs a request, whose answer would reach the next test. */
	private static boolean feedRequestsRunning() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) field(AsyncHttpClient.class, field(SSRestClient.class, null, "client"), "threadPool");
		return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
	}

	/** Whether a product details screen shows its loaded product. */
	protected static boolean productShown(Activity details) {
		return details.findViewById(com.welmeren.android.cc.R.id.store_container_product).getVisibility() == View.VISIBLE;
	}

	/** Starts the app and waits for the main screen with its tab activities. */
	protected TabHostActivity launch() {
		host.launch();
		host.runUntil("the main screen", 60000, () -> host.find(TabHostActivity.class) != null);
		TabHostActivity main = host.find(TabHostActivity.class);
		host.run(300);
		return main;
	}

	/** The activity shown in a tab of a tab host (the main one's mlam or a nested one's). */
	protected static Activity tab(Activity tabHost, String tag) {
		Activity a = tabHost instanceof TabHostActivity ? ((TabHostActivity) tabHost).mlam.getActivity(tag)
				: tabHost instanceof TabHost1Activity ? ((TabHost1Activity) tabHost).mlam.getActivity(tag)
				: ((TabHost2Activity) tabHost).mlam.getActivity(tag);
		assertNotNull("tab " + tag, a);
		return a;
	}

	/** Selects a tab of a tab host, as a tap on its indicator does, and returns its activity. */
	protected Activity select(Activity tabHost, String tag) {
		((android.widget.TabHost) tabHost.findViewById(com.welmeren.android.cc.R.id.tabhost)).setCurrentTabByTag(tag);
		host.step();
		return tab(tabHost, tag);
	}

	/** A list row as the list builds it. */
	protected static View row(android.widget.ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	protected static com.google.gson.JsonArray items(String path) {
		return server(path).getAsJsonObject().getAsJsonArray("items");
	}

	protected static String str(JsonElement e, String key) {
		return e.getAsJsonObject().get(key).getAsString();
	}

	/** A field of the app's that no accessor shows. */
	protected static Object field(Class<?> type, Object owner, String name) {
		try {
			java.lang.reflect.Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	protected void waitFor(String what, BooleanSupplier until) {
		host.runUntil(what, 20000, until);
	}

	/** The alert on screen; a loading ProgressDialog, though an AlertDialog too, is none. */
	protected static AlertDialog latestAlert() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof AlertDialog && !(d instanceof android.app.ProgressDialog) && d.isShowing() ? (AlertDialog) d : null;
	}

	protected static String alertMessage(AlertDialog d) {
		return String.valueOf(shadowOf(d).getMessage());
	}

	protected void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		host.step();
	}

	protected void click(View v) {
		v.performClick();
		host.step();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** What the shop server answers for a path. */
	protected static String fetch(String method, String path, String body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://localhost" + path).openConnection();
			c.setRequestMethod(method);
			if (body != null) {
				c.setDoOutput(true);
				c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** What the shop server answers for a path, as JSON. */
	protected static JsonElement server(String method, String path, String body) {
		return JsonParser.parseString(fetch(method, path, body));
	}

	protected static JsonElement server(String path) {
		return server("GET", path, null);
	}

	protected static final int ACCEPT = DialogInterface.BUTTON_POSITIVE;
	protected static final int CANCEL = DialogInterface.BUTTON_NEGATIVE;
}
