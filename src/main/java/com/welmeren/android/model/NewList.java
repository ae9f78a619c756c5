/*
 * Gson fills the headline array from the JSON items key.
 */
package com.welmeren.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * The news feed.
 */
public class NewList {

    @SerializedName("items")
    private New[] items;

    public New[] getItems() {
        return items;
    }
}
