package com.welmeren.android.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.AbsSpinner;
import android.widget.SpinnerAdapter;
import android.widget.TabHost;
import android.widget.ViewAnimator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAdapterView;
import org.robolectric.shadows.ShadowViewGroup;

import java.lang.reflect.Field;

/**
 * The host's part that Robolectric leaves out, so that the app's nested tab hosts start and show
 * their activities as on a device (registered in robolectric.properties).
 */
public class HostShadows {

	/** Lets the real TabHost run: Robolectric's own only records tabs and starts nothing. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** Lets the real ViewAnimator run: Robolectric's own keeps a second displayed-child index
	 * that the real TextSwitcher never reads, so every new marquee text went to the shown view. */
	@Implements(ViewAnimator.class)
	public static class RealViewAnimator extends ShadowViewGroup {
	}

	/** Lets the real AbsSpinner run: Robolectric's own reports each setSelection to the listener
	 * at once, and the layout then reports it again, so a spinner fired twice where a device fires once. */
	@Implements(AbsSpinner.class)
	public static class RealAbsSpinner extends ShadowAdapterView<SpinnerAdapter> {
	}

	/** A child started by LocalActivityManager is no SDK sandbox activity. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false, minSdk = 34)
	public static class SandboxAuthority {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/** An embedded child's parent is the activity that LocalActivityManager gave it. */
	@Implements(Activity.class)
	public static class ChildActivity extends ShadowActivity {
		@Implementation
		@Override
		protected Activity getParent() {
			Activity parent = super.getParent();
			if (parent != null) return parent;
			try {
				Field f = Activity.class.getDeclaredField("mParent");
				f.setAccessible(true);
				return (Activity) f.get(realActivity);
			} catch (ReflectiveOperationException e) {
				return null;
			}
		}
	}
}
