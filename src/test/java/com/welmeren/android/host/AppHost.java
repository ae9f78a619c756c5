package com.welmeren.android.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import org.apache.http.client.protocol.RequestProxyAuthentication;
import org.apache.http.impl.client.DefaultHttpClient;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part of running the app under Robolectric, as Android would: starts the
 * manifest's launcher activity, then each activity the app starts with its intent, pauses the one
 * below, and on finish destroys it, hands its result back and resumes the one below. The main
 * looper runs while the app waits on the network. Intents for other apps (the browser, the store)
 * are kept in {@link #outside}.
 */
public class AppHost {

	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	public final List<Intent> outside = new ArrayList<>();
	private final Application app = RuntimeEnvironment.getApplication();

	public AppHost() {
		// a device's wall clock shows the real time; Robolectric's starts in the past
		android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// on a device the app's web views make the cookie sync manager available
		android.webkit.CookieSyncManager.createInstance(app);
		// loopj shares one context between all the feeds' requests at once; HttpClient's proxy
		// authentication and user token steps read "the" connection from it, which may be another
		// request's, already released, and fail the request. The app uses no proxy login or client
		// certificate, so the host leaves both steps out.
		try {
			java.lang.reflect.Field client = com.welmeren.android.ctrl.SSRestClient.class.getDeclaredField("client");
			client.setAccessible(true);
			DefaultHttpClient http = (DefaultHttpClient) ((AsyncHttpClient) client.get(null)).getHttpClient();
			http.removeRequestInterceptorByClass(RequestProxyAuthentication.class);
			http.setUserTokenHandler(context -> null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the launcher activity and runs until the main screen (or a dialog) is up. */
	public Activity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0);
		start(main.setClassName(app, info.activityInfo.name));
		return top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T find(Class<T> type) {
		for (ActivityController<? extends Activity> c : stack)
			if (type.isInstance(c.get())) return (T) c.get();
		return null;
	}

	/** Runs the main looper until the condition holds, or fails after the time given. */
	public void runUntil(String what, long millis, BooleanSupplier until) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			step();
			if (until.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + " at " + top() + " " + dialogTexts());
			sleep(20);
		}
	}

	/** Runs the main looper for the given wall-clock time. */
	public void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			step();
			sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	/** Moves the app's clock on, firing the delayed messages that fall due. */
	public void advance(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
		step();
	}

	public void step() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) start(next);
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing()) finish(i);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void start(Intent intent) {
		if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
			outside.add(intent);
			return;
		}
		Class<? extends Activity> type;
		try {
			type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		Activity below = top();
		if (below != null && !below.isFinishing()) stack.get(stack.size() - 1).pause();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent);
		stack.add(c);
		c.setup();
	}

	private void finish(int i) {
		ActivityController<? extends Activity> c = stack.remove(i);
		Activity done = c.get();
		boolean wasTop = i == stack.size();
		c.pause().stop().destroy();
		if (wasTop && !stack.isEmpty()) {
			Activity below = top();
			try {
				shadowOf(below).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
			} catch (RuntimeException notForResult) {
				// started without a request code: there is no result to hand back
			}
			if (!below.isFinishing()) stack.get(stack.size() - 1).resume();
		}
	}

	/** The texts of the dialog on screen, if any. */
	public static List<String> dialogTexts() {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? visibleTexts(d.getWindow().getDecorView()) : new ArrayList<>();
	}

	/** The texts of the visible text views under a view, in layout order. */
	public static List<String> visibleTexts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) out.add(t.toString());
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
