/*
 * Wraps the FlexipayInstallments array so CartProductList can pass its items to a CartProduct.
 */
package com.welmeren.android.model;

import com.google.gson.annotations.SerializedName;

public class CartProductFlexipayList {

    @SerializedName("FlexipayInstallments")
    private CartProductFlexipayInstallment[] items;

    public CartProductFlexipayInstallment[] getItems() {
        return items;
    }
}
