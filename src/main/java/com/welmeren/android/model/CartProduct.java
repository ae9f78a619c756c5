/*
 * Models one basket line that Gson builds from the basket response, with prices kept as raw
 * strings and turned into numbers or display text through FormatUtil. The promotion, installment
 * and variant arrays are attached afterwards by CartProductList.getItem. prepareVariants turns the
 * stocked variants into a two-level map from variant1 to variant2 to product id, which the
 * sorted-array getters and getVariantProductId read, so it has to run after the variants are
 * attached and before any of those readers.
 */
package com.welmeren.android.model;

import com.google.gson.annotations.SerializedName;
import com.welmeren.android.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class CartProduct {

    @SerializedName("BasketItemId")
    private String basketItemId;

    @SerializedName("ProductId")
    private String productId;

    @SerializedName("ProductStyleDescription")
    private String styleDescription;

    @SerializedName("StyleCode")
    private String code;

    @SerializedName("Total")
    private String total;

    @SerializedName("Quantity")
    private int quantity;

    @SerializedName("Description")
    private String description;

    @SerializedName("FlexiPayInstallments")
    private String flexipayInstallments;

    @SerializedName("ImageURL")
    private String imageUrl;

    @SerializedName("Name")
    private String name;

    @SerializedName("PreviousPrice")
    private String previousPrice;

    @SerializedName("Price")
    private String price;

    @SerializedName("StyleHasVariants")
    private int styleHasVariants;

    /**
     * Has no serialized name here; CartProductList.getItem assigns it from the list's
     * AvailablePromotions, as it does the installment and variant arrays below.
     */
    private String[] productPromotions;

    private CartProductFlexipayInstallment[] productFlexipay;

    private CartProductVariant[] productVariants;

    /**
     * Variant lookup built by prepareVariants: variant1 maps to a map of variant2 to product id.
     * It stays empty until prepareVariants runs.
     */
    HashMap<String, HashMap<String, String>> dic = new HashMap<String, HashMap<String, String>>();

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFlexipayInstallments() {
        return flexipayInstallments;
    }

    public void setFlexipayInstallments(String flexipayInstallments) {
        this.flexipayInstallments = flexipayInstallments;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String thumbUrl) {
        this.imageUrl = thumbUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Number getPreviousPrice() {
        return FormatUtil.getPrice(previousPrice);
    }

    /**
     * Stores the String that FormatUtil.getPrice gives for a Number, so the getter can parse it
     * back; price makes the same round trip.
     */
    public void setPreviousPrice(Number previousPrice) {
        this.previousPrice = FormatUtil.getPrice(previousPrice);
    }

    public Number getPrice() {
        return FormatUtil.getPrice(price);
    }

    public void setPrice(Number price) {
        this.price = FormatUtil.getPrice(price);
    }

    public String getBasketItemId() {
        return basketItemId;
    }

    public void setBasketItemId(String basketItemId) {
        this.basketItemId = basketItemId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getStyleHasVariants() {
        return styleHasVariants;
    }

    public void setStyleHasVariants(int styleHasVariants) {
        this.styleHasVariants = styleHasVariants;
    }

    public String getStyleDescription() {
        return styleDescription;
    }

    public void setStyleDescription(String styleDescription) {
        this.styleDescription = styleDescription;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String[] getProductPromotions() {
        return productPromotions;
    }

    public void setProductPromotions(String[] productPromotions) {
        this.productPromotions = productPromotions;
    }

    public CartProductFlexipayInstallment[] getProductFlexipay() {
        return productFlexipay;
    }

    public void setProductFlexipay(CartProductFlexipayInstallment[] productFlexipay) {
        this.productFlexipay = productFlexipay;
    }

    public CartProductVariant[] getProductVariants() {
        return productVariants;
    }

    public void setProductVariants(CartProductVariant[] productVariants) {
        this.productVariants = productVariants;
    }

    public String getFormattedPrice() {
        return FormatUtil.formatPrice(price);
    }

    public String getFormattedPricePrev() {
        return FormatUtil.formatPrice(previousPrice);
    }

    public String getFormattedTotal() {
        return FormatUtil.formatPrice(total);
    }

    /**
     * Tests the raw string, so both null and an empty value mean there is no previous price.
     */
    public boolean hasPreviousPrice() {
        return previousPrice != null && !previousPrice.equals("");
    }

    public boolean hasFlexipay() {
        return productFlexipay != null && productFlexipay.length > 0;
    }

    public boolean hasPromotions() {
        return productPromotions != null && productPromotions.length > 0;
    }

    /**
     * Needs at least two variants; a single variant counts as no choice to offer.
     */
    public boolean hasVariants() {
        return productVariants != null && productVariants.length > 1;
    }

    /**
     * Only variants with an available quantity above zero are added. For example (Red, S, p1),
     * (Red, M, p2) and (Blue, S, p3) with p3 at quantity 0 give {Red: {S: p1, M: p2}}. A repeated
     * variant1/variant2 pair keeps the later product id, and a second call adds to the existing
     * map instead of starting over.
     */
    public void prepareVariants() {

        if (productVariants != null) {
            for (CartProductVariant cpv : productVariants) {

                if (cpv.getAvailableQuantity() > 0) {

                    String variant1 = cpv.getVariant1();
                    HashMap<String, String> set = new HashMap<String, String>();

                    // Reuses the inner map already stored for this variant1, so a second variant2
                    // is added next to the first rather than replacing it.
                    if (dic.containsKey(variant1))
                        set = dic.get(variant1);

                    set.put(cpv.getVariant2(), cpv.getProductId());

                    dic.put(variant1, set);
                }
            }
        }
    }

    /**
     * Returns null when variant1 is unknown or has no stocked entry for variant2.
     */
    public String getVariantProductId(String variant1, String variant2) {

        HashMap<String, String> variantMap = dic.get(variant1);

        if (variantMap != null) {
            return variantMap.get(variant2);
        }

        return null;
    }

    public String[] getVariant1Array() {
        String[] raw = dic.keySet().toArray(new String[0]);
        ArrayList<String> list = new ArrayList<>(Arrays.asList(raw));
        Collections.sort(list, variantsComparator);
        return list.toArray(new String[0]);
    }

    public String[] getVariant2Array(String variant1) {
        // variant1 must already be a key, such as one from getVariant1Array; any other value makes
        // dic.get return null and this line throw a NullPointerException.
        String[] raw = dic.get(variant1).keySet().toArray(new String[0]);
        ArrayList<String> list = new ArrayList<>(Arrays.asList(raw));
        Collections.sort(list, variantsComparator);
        return list.toArray(new String[0]);
    }

    /**
     * Plain case-sensitive String order: "L", "M", "S", "XL" come out in that order, and "10"
     * sorts before "8" because characters are compared one at a time.
     */
    Comparator<String> variantsComparator = new Comparator<String>() {
        @Override
        public int compare(String p1, String p2) {
            return p1.compareTo(p2);
        }
    };
}
