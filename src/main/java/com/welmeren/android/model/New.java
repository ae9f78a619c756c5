package com.welmeren.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * A news headline with the page it links to.
 */
public class New {

    @SerializedName("title")
    private String title;

    @SerializedName("link")
    private String linkUrl;

    public String getTitle() {
        return title;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
