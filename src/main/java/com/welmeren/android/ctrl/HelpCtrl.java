package com.welmeren.android.ctrl;

import android.content.Context;

import com.welmeren.android.cc.R;

/**
 * Maps help page constants to overlay drawables and opens the help screen with one, either for a
 * given page or for the page last set with setPage.
 */
public class HelpCtrl {
	
	public final static int PAGE_PLAYER = 0;
	public final static int PAGE_11 = 1;
	public final static int PAGE_12 = 2;
	public final static int PAGE_13 = 3;
	public final static int PAGE_21 = 4;
	public final static int PAGE_22 = 5;
	public final static int PAGE_23 = 6;
	public final static int PAGE_3 = 7;
	public final static int PAGE_4 = 8;
	
	/**
	 * Order must match the PAGE_ constants, which index into it; a page outside 0 to 8 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static int[] pages = new int[] { 
		R.drawable.help_overlay_player, 
		R.drawable.help_overlay_11, 
		R.drawable.help_overlay_12, 
		R.drawable.help_overlay_13, 
		R.drawable.help_overlay_21,
		R.drawable.help_overlay_22, 
		R.drawable.help_overlay_23,
		R.drawable.help_overlay_3,
		R.drawable.help_overlay_4, 
	};

	
	private static int currentPage = PAGE_PLAYER;

	public static void setPage(int page) {
		currentPage = page;
	}
	
	public static void show(Context context, int page) {
		showHelp(context, pages[page]);
	}
	
	public static void show(Context context) {
		// Shows the player overlay until setPage is called.
		showHelp(context, pages[currentPage]);
	}
	
	private static void showHelp(Context context, int page) {
		ActivityCtrl.startHelp(context, page);
	}

}
