/*
 * Callbacks for an update: required, completed with a flag, or failed.
 */
package com.welmeren.android.event;

public interface OnUpdateListener {
    public void onUpdateRequired();
    public void onUpdateCompleted(boolean updated);
    public void onUpdateError(String message);
}
