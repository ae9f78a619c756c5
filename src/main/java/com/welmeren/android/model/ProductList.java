package com.welmeren.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A product feed (today's picks, special offers, on air now) as of its date.
 */
public class ProductList {

    @SerializedName("date")
    private Date date;

    @SerializedName("items")
    private Product[] items;

    public ProductList(Date date, Product[] items) {
        this.date = date;
        this.items = items;
    }

    public Product[] getItems() {
        return items;
    }
}
