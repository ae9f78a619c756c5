/*
 * Models the full product detail response as public fields named after the JSON keys, and parcels
 * itself by writing every non-transient instance field as one Gson JSON string that readFromParcel
 * parses back. storeVariantsCodesInCache groups AvailableVariants into a map from
 * Variant1Description to Variant2Description to the Variants entry, and the two sorted-array
 * getters and getVariantProductId read that map, so it has to be filled first. equals and hashCode
 * rest on IsisStyleCode alone.
 */
package com.welmeren.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.welmeren.android.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class FullProduct implements Parcelable {

    public String IsisStyleCode,
            Name,
            Headline;

    public int IsisStyleId,
            MinQuantity,
            MaxQuantity;

    public boolean InternationalDeliveryAvailable, IsInStock;

    public TagManProduct TagManProduct;

    public PricingModel PricingModel;

    public ProductReplacementPlan ProductReplacementPlan;

    public BazaarVoiceStarRatingsModel BazaarVoiceStarRatingsModel;

    public FlexiPayModel FlexiPayModel;

    public List<Tab> Tabs;

    public List<String> Images;

    public List<ProductImages> ProductImages;

    public List<ProductVideo> ProductVideos;

    public List<Variants> AvailableVariants;

    public List<Variants> Variants;

    public List<ApplicablePromotions> ApplicablePromotions;

    /**
     * The whole object comes from the single JSON string written by writeToParcel, so both sides
     * must keep to that one-string format.
     */
    public static FullProduct readFromParcel(Parcel in) {
        return new Gson().fromJson(in.readString(), FullProduct.class);
    }

    public static final Parcelable.Creator<FullProduct> CREATOR = new Parcelable.Creator<FullProduct>() {
        @Override
        public FullProduct createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public FullProduct[] newArray(int size) {
            return new FullProduct[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    /**
     * Matches on IsisStyleCode only; the argument's code must be non-null here, and this object's
     * for hashCode.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof FullProduct &&
                ((FullProduct) o).IsisStyleCode.equals(IsisStyleCode);
    }

    @Override
    public int hashCode() {
        return IsisStyleCode.hashCode();
    }

    /**
     * Empty until storeVariantsCodesInCache runs, and carried along in the JSON when the product
     * is parcelled.
     */
    private HashMap<String, HashMap<String, Variants>> dic = new HashMap<String, HashMap<String, Variants>>();

    /**
     * Reads AvailableVariants, not Variants. For example (Black, 10), (Black, 12) and (Navy, 10)
     * give {Black: {10, 12}, Navy: {10}}, each leaf holding its Variants object. A repeated
     * description pair keeps the later entry, and a second call merges into the existing map.
     */
    public void storeVariantsCodesInCache() {

        if (AvailableVariants != null) {

            for (Variants v : AvailableVariants) {

                String variant1Description = v.Variant1Description;
                HashMap<String, Variants> set = new HashMap<String, Variants>();

                if (dic.containsKey(variant1Description))
                    set = dic.get(variant1Description);

                set.put(v.Variant2Description, v);

                dic.put(variant1Description, set);
            }
        }
    }

    public String[] getVariants1Mapped() {
        String[] raw = dic.keySet().toArray(new String[0]);
        ArrayList<String> list = new ArrayList<>(Arrays.asList(raw));
        Collections.sort(list, variantsComparator);
        return list.toArray(new String[0]);
    }

    public String[] getVariants2Mapped(String var1Desc) {
        // var1Desc must already be a key, such as one from getVariants1Mapped, or dic.get returns
        // null and this line throws a NullPointerException.
        String[] raw = dic.get(var1Desc).keySet().toArray(new String[0]);
        ArrayList<String> list = new ArrayList<>(Arrays.asList(raw));
        Collections.sort(list, variantsComparator);
        return list.toArray(new String[0]);
    }

    /**
     * Returns the whole Variants entry for the pair, or null when either description is unknown.
     */
    public Variants getVariantProductId(String var1Desc, String var2Desc) {

        HashMap<String, Variants> variantMap = dic.get(var1Desc);
        if (variantMap != null)
            return variantMap.get(var2Desc);

        return null;
    }

    /**
     * Case-sensitive string order, so sizes such as "L", "M", "S" are listed alphabetically.
     * Transient, so a parcel carries only the product's data.
     */
    transient Comparator<String> variantsComparator = new Comparator<String>() {
        @Override
        public int compare(String p1, String p2) {
            return p1.compareTo(p2);
        }
    };

    /**
     * PricingModel must be non-null here. The double goes through String.valueOf first, so a price
     * of 20 reaches formatPrice as "20.0".
     */
    public String getFormattedPrice() {
        return FormatUtil.formatPrice(String.valueOf(this.PricingModel.Price));
    }

    public String getFormattedPreviousPrice() {
        return FormatUtil.formatPrice(String.valueOf(this.PricingModel.PreviousPrice));
    }

    public boolean hasPreviousPrice() {
        // A previous price of exactly zero counts as none; the ShowPreviousPrice flag is not
        // consulted.
        return PricingModel != null && PricingModel.PreviousPrice != 0D;
    }

    public boolean hasPromotions() {
        return ApplicablePromotions != null && ApplicablePromotions.size() > 0;
    }

    public boolean hasFlexipay() {
        return FlexiPayModel != null && FlexiPayModel.FlexiPayPlans != null &&
                FlexiPayModel.FlexiPayPlans.size() > 0;
    }

    public boolean hasVariants() {

        if (AvailableVariants == null || AvailableVariants.size() == 0)
            return false;

        // a code of "000" marks an unused variant dimension
        boolean variant1empty = AvailableVariants.get(0).Variant1Code.equals("000");
        boolean variant2empty = AvailableVariants.get(0).Variant2Code.equals("000");

        // Only the first entry's codes are checked, so all variants are taken to share its
        // dimensions. Codes "000" and "012" give true; "000" for both gives false.
        return !variant1empty || !variant2empty;
    }

    /**
     * hasFlexipay needs at least one entry in FlexiPayPlans.
     */
    public static final class FlexiPayModel {

        public String HeaderText;

        public List<String> FlexiPayPlans;

    }

    public static final class Tab {

        public String Header, ContentMarkup;

    }

    public static final class TagManProduct {

        public String Id, Name, ProductCode, CategoryId;

        public double Price, Tax, OriginalPrice;

        public int Quantity;

    }

    public static final class BazaarVoiceStarRatingsModel {
    }

    public static final class ApplicablePromotions {

        public int Id;

        public String Name, HTML;

    }

    public static final class PricingModel {

        public boolean ShowPreviousPrice, ShowClubMemberPrice, ShowPostageAndPackaging;

        public double Price,
                PreviousPrice,
                PreviousPriceSavingPercent,
                PostageAndPackaging,
                ClubMemberPriceSavingPercent,
                ClubMemberPrice;

    }

    /**
     * Two videos are equal when their VideoRefId values match; the argument's VideoRefId must be
     * non-null.
     */
    public class ProductVideo {

        public String VideoFileURL, VideoRefId;

        public int VideoFileId;

        @Override
        public boolean equals(Object o) {
            return o instanceof ProductVideo && ((ProductVideo) o).VideoRefId.equals(VideoRefId);
        }
    }

    public static final class ProductImages {

        public String StandardImageUrl, GridImageUrl;

    }

    public static final class VariantOneOptions {

        public boolean Selected;

        public String Value, Text;

    }

    /**
     * Its own Parcelable methods write nothing; inside a FullProduct parcel the variants travel in
     * the JSON string instead.
     */
    public static final class Variants implements Parcelable {

        public String Variant1Description, Variant2Description, ISISProductCode, Variant1Code, Variant2Code, Variant1SwatchUrl, Variant2SwatchUrl;

        public int ISISVariant1Id, ISISVariant2Id;

        @Override public int describeContents() { return 0; }
        @Override public void writeToParcel(Parcel p, int flags) {}

        public String StockLevel;


        public boolean IsLowStock;

    }

    public static final class ProductReplacementPlan {

        public String IsisStyleCode;

        public boolean IsAvailable, FlexiPayAvailable, HasBeenAddedToBasket;

        public int PlanCover, Quantity;

        public double Price, TotalPriceForQuantity;

    }
}
