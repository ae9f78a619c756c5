/*
 * Thin helpers over AnimationUtils that load an animation resource by id and either start it on
 * one view or wrap it in a LayoutAnimationController that animates a ViewGroup's children.
 */
package com.welmeren.android.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

public class Animate {
	public static void start(Context context, View v, int style) {
		Animation animation = getAnimation(context, style);
		v.startAnimation(animation);
	}

	public static Animation getAnimation(Context context, int style) {
		return AnimationUtils.loadAnimation(context, style);
	}

	public static LayoutAnimationController getAnimationController(
		Context context, int style) {

		Animation animation = AnimationUtils.loadAnimation(context, style);
		LayoutAnimationController lac = new LayoutAnimationController(
			animation);

		return lac;
	}
}
