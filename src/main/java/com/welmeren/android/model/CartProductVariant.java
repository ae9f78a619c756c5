/*
 * Gson fills these read-only fields from the capitalised JSON keys in the annotations; there are
 * no setters, so values come only from deserialization.
 */
package com.welmeren.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * One option combination of a product style, with its product id and stock.
 */
public class CartProductVariant {

    @SerializedName("Variant1")
    private String variant1;

    @SerializedName("Variant2")
    private String variant2;

    @SerializedName("ProductId")
    private String productId;

    /**
     * Stock for this variant; a missing key leaves it at 0.
     */
    @SerializedName("AvailableQuantity")
    private int availableQuantity;

    public String getVariant1() {
        return variant1;
    }

    public String getVariant2() {
        return variant2;
    }

    public String getProductId() {
        return productId;
    }

    public int getAvailableQuantity() {
        return availableQuantity;
    }
}
