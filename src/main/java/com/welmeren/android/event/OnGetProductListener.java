/*
 * Callbacks for a product update: required, completed with a product or a flag, or failed.
 */
package com.welmeren.android.event;

import com.welmeren.android.model.FullProduct;

public interface OnGetProductListener {
    public void onUpdateRequired();
    public void onUpdateCompleted(FullProduct fullProduct);
    public void onUpdateCompleted(boolean updated);
    public void onUpdateError(String message);
}
