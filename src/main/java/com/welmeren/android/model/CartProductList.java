/*
 * Reads the basket response, whose styles, promotions, installment lists and variants arrive as
 * separate arrays; getItem joins them onto the first CartProduct.
 */
package com.welmeren.android.model;

import com.google.gson.annotations.SerializedName;

public class CartProductList {

    @SerializedName("ProductStyles")
    private CartProduct[] styles;

    @SerializedName("AvailablePromotions")
    private String[] promotions;

    @SerializedName("FlexiPay")
    private CartProductFlexipayList[] flexipay;

    @SerializedName("ProductVariants")
    private CartProductVariant[] variants;

    private CartProduct item;

    public CartProduct getItem() {

        // With no styles, item keeps the value from an earlier call, null at first.
        if (styles != null && styles.length > 0)
            item = styles[0];

        if (item != null) {
            item.setProductPromotions(promotions);
            // Only the first installment list is used; promotions and variants are copied even
            // when null.
            if (flexipay != null && flexipay.length > 0)
                item.setProductFlexipay(flexipay[0].getItems());
            item.setProductVariants(variants);
        }

        return item;
    }
}
