/*
 * Schedules repeating refresh callbacks on the Android message loop. A one-second tick started by
 * start counts seconds and wraps to zero past a threshold. register uses that count to decide
 * whether to fire a new listener at once, then repeats the listener every given number of seconds.
 */
package com.welmeren.android.ctrl;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.welmeren.android.event.OnUpdateListener;

public class DataUpdateCtrl {

	private final static int TIMER_MILLISECONDS = 1000;
	private final static int HANDLER_MESSAGE_TIMER_ID = 20;
	private final static int DEFAULT_RESET_THRESHOLD_SECONDS = 60;

	private static int secondsElapsed;
	private static int secondsElapsedResetThreshold;

	private static SparseArray<Handler> registered = new SparseArray<Handler>();
	/**
	 * Built with no Looper argument in a static initializer, so it binds to the looper of the
	 * thread that first loads this class.
	 */
	private static Handler timeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			secondsElapsed++;
			resetSecondsElapsed();

			sendEmptyMessageDelayed(HANDLER_MESSAGE_TIMER_ID, TIMER_MILLISECONDS);
		}

	};

	public static void start() {
		startTimer();
	}

	public static void stop() {
		stopTimer();
	}

	private static void resetSecondsElapsed() {
		if (secondsElapsed > secondsElapsedResetThreshold) {
			secondsElapsed = 0;
		}
	}

	private static void updateResetThreshold(int seconds) {
		// The threshold only grows, to the longest interval registered since start; registering 90
		// seconds makes the counter reach 91 before wrapping to 0.
		if (seconds > secondsElapsedResetThreshold) {
			secondsElapsedResetThreshold = seconds;
		}
	}

	private static void startTimer() {
		secondsElapsed = 0;
		secondsElapsedResetThreshold = DEFAULT_RESET_THRESHOLD_SECONDS;
		timeHandler.sendEmptyMessage(HANDLER_MESSAGE_TIMER_ID);
	}

	private static void stopTimer() {
		timeHandler.removeMessages(HANDLER_MESSAGE_TIMER_ID);
	}

	public static void register(final int id, final int seconds, final OnUpdateListener listener) {

		// register
		updateResetThreshold(seconds);

		// Re-registering an id cancels the earlier handler's pending message, so only the new
		// handler keeps repeating.
		final Handler h = registered.get(id);
		if (h != null) {
			h.removeMessages(id);
		}

		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				listener.onUpdateRequired();

				sendEmptyMessageDelayed(id, (seconds * TIMER_MILLISECONDS));
			}

		};

		registered.put(id, handler);

		// first trigger
		if (mustUpdate(seconds)) {
			listener.onUpdateRequired();
		}

		handler.sendEmptyMessageDelayed(id, (seconds * TIMER_MILLISECONDS));
	}

	private static boolean mustUpdate(int seconds) {
		// True once a full interval has passed: seconds 30 with 45 elapsed gives 1, with 20
		// elapsed gives 0; seconds must be positive.
		return (secondsElapsed / seconds) > 0;
	}

}
