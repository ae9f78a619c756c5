/*
 * Callback carrying an integer status and a message.
 */
package com.welmeren.android.event;

public interface OnStatusChangedListener {
    public void onStatusChanged(int status, String message);
}
