/*
 * Models one product listed under a show, filled by Gson from lowercase JSON keys or built
 * directly through the constructor. Prices are kept as raw strings and converted through
 * FormatUtil on each get and set, while the air times give the seconds ranges that isNowShowing
 * tests a moment against. getTrackingProductUrl combines the product URL, a channel code, the item
 * code and today's date into the template from Startup.
 */
package com.welmeren.android.model;

import android.content.Context;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.welmeren.android.util.FormatUtil;

import java.util.Locale;

public class Product {

    /**
     * Values expected in stockStatus; the constructor and setter store whatever int they are
     * given.
     */
    public static final int STOCK_OUT = 0;
    public static final int STOCK_LOW = 1;
    public static final int STOCK_OK = 2;

    @SerializedName("itemcode")
    private String code;

    @SerializedName("description")
    private String title;

    @SerializedName("imagethumbnail")
    private String thumbUrl;

    @SerializedName("price")
    private String price;

    /**
     * A flag read from the JSON, independent of whether pricePrev holds a value.
     */
    @SerializedName("showpreviousprice")
    private boolean hasPreviousPrice;

    @SerializedName("previousprice")
    private String pricePrev;

    @SerializedName("promo")
    private boolean isPromo;

    @SerializedName("stockstatus")
    private int stockStatus;

    @SerializedName("variants")
    private boolean hasVariants;

    @SerializedName("productoftheday")
    private boolean isProductOfTheDay;

    @SerializedName("producturl")
    private String productUrl;

    @SerializedName("airtimes")
    private AirTime[] airTimes;

    /**
     * Leaves airTimes null, so setAirTimes must be called before isNowShowing.
     */
    public Product(String code, String title, String thumbUrl, String price, boolean hasPreviousPrice, String pricePrev, boolean isPromo, int stockStatus, boolean hasVariants, boolean isProductOfTheDay, String productUrl) {
        this.code = code;
        this.title = title;
        this.thumbUrl = thumbUrl;
        this.price = price;
        this.hasPreviousPrice = hasPreviousPrice;
        this.pricePrev = pricePrev;
        this.isPromo = isPromo;
        this.stockStatus = stockStatus;
        this.hasVariants = hasVariants;
        this.isProductOfTheDay = isProductOfTheDay;
        this.productUrl = productUrl;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public Number getPrice() {
        return FormatUtil.getPrice(price);
    }

    /**
     * Stores the String that FormatUtil.getPrice gives for a Number, which getPrice parses back
     * when read; pricePrev works the same way.
     */
    public void setPrice(Number price) {
        this.price = FormatUtil.getPrice(price);
    }

    public boolean hasPreviousPrice() {
        return hasPreviousPrice;
    }

    public void setHasPreviousPrice(boolean hasPreviousPrice) {
        this.hasPreviousPrice = hasPreviousPrice;
    }

    public Number getPricePrev() {
        return FormatUtil.getPrice(pricePrev);
    }

    public void setPricePrev(Number pricePrev) {
        this.pricePrev = FormatUtil.getPrice(pricePrev);
    }

    public boolean isPromo() {
        return isPromo;
    }

    public void setIsPromo(boolean isPromo) {
        this.isPromo = isPromo;
    }

    public int getStockStatus() {
        return stockStatus;
    }

    public void setStockStatus(int stockStatus) {
        this.stockStatus = stockStatus;
    }

    public boolean hasVariants() {
        return hasVariants;
    }

    public void setHasVariants(boolean hasVariants) {
        this.hasVariants = hasVariants;
    }

    public boolean isProductOfTheDay() {
        return isProductOfTheDay;
    }

    public void setIsProductOfTheDay(boolean isProductOfTheDay) {
        this.isProductOfTheDay = isProductOfTheDay;
    }

    public String getProductUrl() {
        return productUrl;
    }

    public void setProductUrl(String productUrl) {
        this.productUrl = productUrl;
    }

    public AirTime[] getAirTimes() {
        return airTimes;
    }

    public void setAirTimes(AirTime[] airTimes) {
        this.airTimes = airTimes;
    }

    public String getFormattedPrice() {
        return FormatUtil.formatPrice(price);
    }

    public String getFormattedPricePrev() {
        return FormatUtil.formatPrice(pricePrev);
    }

    /**
     * The template receives, in order, the product URL, the channel code, the item code and
     * today's date as yyMMdd; the built URL is also written to the debug log.
     */
    public String getTrackingProductUrl(Context context, String channelCode) {
        String now = (String) FormatUtil.getCustom("yyMMdd");
        String url = String.format(Locale.US, Startup.getTrackingUrl(), productUrl, channelCode, code, now);
        Log.d("getTrackingProductUrl", url);
        return url;
    }

    /**
     * Both ends of each range are inclusive and the first match ends the loop. With a range of
     * 3600 to 7200, 7200 gives true and 7201 gives false; an empty array gives false, and a null
     * one throws.
     */
    public boolean isNowShowing(long currentSeconds) {

        boolean isShowing = false;

        for (AirTime t : airTimes) {
            if (currentSeconds >= t.startSeconds && currentSeconds <= t.endSeconds) {
                isShowing = true;
                break;
            }
        }

        return isShowing;
    }

    /**
     * Takes a Product, so it overloads Object.equals rather than overriding it; calls through an
     * Object reference still compare identity. This product's code must be non-null.
     */
    public boolean equals(Product otherProduct) {
        return getCode().equals(otherProduct.getCode());
    }

    /**
     * One airing window in seconds, in the same units that isNowShowing receives.
     */
    public class AirTime {

        @SerializedName("startseconds")
        private long startSeconds;

        @SerializedName("endseconds")
        private long endSeconds;

        public AirTime(long startSeconds, long endSeconds) {
            this.startSeconds = startSeconds;
            this.endSeconds = endSeconds;
        }

        public long getStartSeconds() {
            return startSeconds;
        }

        public void setStartSeconds(long startSeconds) {
            this.startSeconds = startSeconds;
        }

        public long getEndSeconds() {
            return endSeconds;
        }

        public void setEndSeconds(long endSeconds) {
            this.endSeconds = endSeconds;
        }
    }
}
