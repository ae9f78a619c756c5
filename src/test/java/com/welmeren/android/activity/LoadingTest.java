/*
 * Drives the app's start-up path under Robolectric: the splash loader fetching every feed, the
 * missing-network dialog, a feed URL that fails, and a startup request that does not succeed. The
 * tests reach private statics and the Startup singleton by reflection to clear load flags or
 * redirect URLs before loading is triggered. The order matters: change the state first, then
 * launch or re-run init.
 */
package com.welmeren.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.widget.ProgressBar;

import com.welmeren.android.cc.R;
import com.welmeren.android.ctrl.DataCtrl;
import com.welmeren.android.model.Startup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Start and load. */
public class LoadingTest extends AppTest {

	/**
	 * Writes a static field whatever its access modifier; the null owner works only for static
	 * fields.
	 */
	static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	@Test
	public void loadsEveryFeedWithTheSplashBarMovingThenOpensTheMainScreen() throws Exception {
		setStatic(DataCtrl.class, "u2dNews", false);    // as on a fresh start: nothing loaded yet
		TabHostActivity main = launch();

		ProgressBar bar = host.find(LoaderActivity.class).findViewById(R.id.splash_progressbar);
		// A bar position above zero shows the splash reported progress while the feeds loaded.
		assertTrue("splash progress " + bar.getProgress(), bar.getProgress() > 0);
		assertTrue(DataCtrl.updatedAll());
		assertEquals(10, DataCtrl.getScheduleHeaders().length);

		android.app.Activity live = tab(tab(main, TabHostActivity.TAB_2_TAG), TabHost2Activity.TAB_1_TAG);
		assertEquals(server("/live").getAsJsonObject().get("title").getAsString(), text(live, R.id.show_info_title));
	}

	@Test
	public void withoutNetworkShowsNoInternet() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the shadow reports that there is no connectivity.
		shadowOf(cm).setActiveNetworkInfo(null);
		host.launch();
		host.step();
		AlertDialog d = latestAlert();
		assertNotNull(d);
		assertEquals("No Internet", String.valueOf(shadowOf(d).getTitle()));
		press(d, CANCEL);
		// Cancelling the no-internet alert leaves no activity on the host's stack.
		assertTrue(host.stack.isEmpty());
	}

	@Test
	public void aFeedThatFailsShowsTheLoadingError() throws Exception {
		launch();
		LoaderActivity loader = host.find(LoaderActivity.class);
		// Takes the Startup instance from its static field and points its offers URL at a path the
		// server does not serve; the loader is then re-run with the news flag cleared, so a fresh
		// load hits that path.
		Object startup = field(Startup.class, null, "mInstance");
		Field offers = Startup.class.getDeclaredField("specialOffersUrl");
		offers.setAccessible(true);
		offers.set(startup, "http://localhost/no-such-feed");

		setStatic(DataCtrl.class, "u2dNews", false);
		loader.init();
		waitFor("the error dialog", () -> latestAlert() != null);
		assertEquals(loader.getString(R.string.dialog_error_load_title), String.valueOf(shadowOf(latestAlert()).getTitle()));
	}

	@Test
	public void aStartupAnswerOtherThanOkFails() {
		Application app = RuntimeEnvironment.getApplication();
		// Every string lookup through these Resources returns the missing-startup URL, so
		// whichever resource the startup code reads for its address leads to a not-found answer.
		Resources answersNotFound = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(), app.getResources().getConfiguration()) {
			@Override
			public String getString(int id) {
				return "http://localhost/no-such-startup";
			}
		};
		Exception[] failure = { null };
		Startup.init(new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return answersNotFound;
			}
		}, new Startup.InitCallback() {
			public void onSuccess() {
			}

			public void onFail(Exception e) {
				failure[0] = e;
			}
		});
		// Passes once onFail has been called; if only onSuccess runs, the wait runs out and the
		// test fails.
		waitFor("the startup failure", () -> failure[0] != null);
	}
}
