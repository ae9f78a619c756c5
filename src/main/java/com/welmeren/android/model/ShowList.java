package com.welmeren.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * One schedule day: its date, the server's time when it answered, and the day's shows. Dates are
 * unix seconds, read through GsonUtil.
 */
public class ShowList {

    @SerializedName("date")
    private Date date;

    @SerializedName("time")
    private Date time;

    @SerializedName("items")
    private Show[] items;

    public Date getDate() {
        return date;
    }

    public Date getTime() {
        return time;
    }

    public Show[] getItems() {
        return items;
    }

    public void setItems(Show[] items) {
        this.items = items;
    }
}
