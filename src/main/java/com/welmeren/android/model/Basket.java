/*
 * Groups the data shapes for basket operations: each nested class implementing BasketModel stands
 * for one operation, returns its HTTP verb from a static getMethod, and nests the models sent and
 * received for it. Fields are public and unannotated, so their exact names are all that ties them
 * to any name-based mapping. GetBasket's models also format their numeric totals through
 * FormatUtil.formatPrice.
 */
package com.welmeren.android.model;

import com.welmeren.android.util.FormatUtil;

import java.util.List;

public class Basket {

    public static class AddToBasket implements BasketModel {
        /**
         * Static, so it is called on the class and is not part of the BasketModel interface.
         */
        public static String getMethod() {
            return "POST";
        }

        /**
         * Every field is a String, even the quantities and flags that the receive model types as
         * int or boolean.
         */
        public static class AddToBasketSendModel {
            public String BasketId;
            public String IsisStyleCode;
            public String VariantCodeOne;
            public String VariantCodeTwo;
            public String FullVariantCodeOne;
            public String FullVariantCodeTwo;
            public String Quantity;
            public String MaxNumberOfColumns;
            public String MaxNumberOfRows;
            public String HasAdded;
            public String IsPersonalised;
            public String PersonalisationText;
            public String ProductReplacementPlanIsSelected;
            public String ProductReplacementPlanIsisStyleCode;
            public String Message;
        }

        public static class AddToBasketReceiveModel {
            public int BasketId;
            public String IsisStyleCode;
            public String VariantCodeOne;
            public String VariantCodeTwo;
            public String FullVariantCodeOne;
            public String FullVariantCodeTwo;
            public int Quantity;
            public int MaxNumberOfColumns;
            public boolean HasAdded;
            public String Message;
            public boolean ProductReplacementPlanIsSelected;
        }

        /**
         * Totals are kept as strings here, unlike the doubles in GetBasketReceiveModel.
         */
        public static class MiniBasketModel {
            /**
             * Resolves to AddToBasket.BasketItem below, not to GetBasket.BasketItem.
             */
            public List<BasketItem> BasketItems;
            public int TotalItemCount;
            public String OrderTotal;
            public String Subtotal;
            public String TotalDiscountVouchers;
            public String TotalPromotionalDiscount;
            public String TotalPostageAndPackaging;
            public String Vat;
            public String EstimatedTax;
            public String IsAvailableForFlexiPay;
        }

        public static class BasketItem {
            public String ImageUrl;
            public String IsisProductCode;
            public int Quantity;
            public String StyleDescription;
            public String VariantCombinedDescription;
            public String BasketItemPrice;
        }
    }

    public static class GetProduct implements BasketModel {
        public static String getMethod() {
            return "GET";
        }

        public static class GetProductReceiveModel {
            /**
             * Package-private, so only code in this package can read it.
             */
            FullProduct fullProduct;
        }
    }

    public static class UpdateBasket implements BasketModel {
        public static String getMethod() {
            return "PUT";
        }

        /**
         * All fields are strings, and the Success result sits beside the request fields in one
         * model.
         */
        public static class UpdateBasketModel {
            public String UpdateStyleId;
            public String UpdateISISProductCode;
            public String UpdateQuantity;
            public String Success;
        }
    }

    public static class GetBasket implements BasketModel {
        public static String getMethod() {
            return "GET";
        }

        public static class GetBasketReceiveModel {
            public int BasketId;
            public boolean BasketExists;
            public String StyleId;
            public double OrderTotal;
            public double Subtotal;
            public double TotalDiscount;
            public double TotalDiscountVouchers;
            public double TotalPromotionalDiscount;
            public double TotalPostageAndPackaging;
            public double VAT;
            public boolean IsAvailableForFlexiPay;
            public int ItemCount;
            /**
             * Boxed so that a missing estimate stays null instead of reading as zero.
             */
            public Double EstimatedTax;
            public List<BasketItem> BasketItems;

            public String getFormattedTotal() {
                // String.valueOf(12.5) passes "12.5"; values of 10^7 or more arrive in exponent
                // form, such as "1.0E7" for ten million.
                return FormatUtil.formatPrice(String.valueOf(OrderTotal));
            }

            public String getFormattedSubTotal() {
                return FormatUtil.formatPrice(String.valueOf(Subtotal));
            }

            public String getFormattedTotalDiscount() {
                return FormatUtil.formatPrice(String.valueOf(TotalDiscount));
            }

            public String getFormattedTotalPnP() {
                return FormatUtil.formatPrice(String.valueOf(TotalPostageAndPackaging));
            }

            /**
             * Empty when the basket gives no estimate.
             */
            public String getEstimatedTax() {
                // Without this check, String.valueOf would pass the text "null" to formatPrice.
                if (EstimatedTax == null) return "";
                return FormatUtil.formatPrice(String.valueOf(EstimatedTax));
            }

            public boolean hasFlexipayProducts() {
                return IsAvailableForFlexiPay;
            }
        }

        /**
         * Distinct from AddToBasket.BasketItem: it adds an item id, quantity bounds and a numeric
         * total.
         */
        public static class BasketItem {
            public long BasketItemId;
            public String ISISProductCode;
            public String StyleDescription;
            public String VariantCombinedDescription;
            public String ProductVariant1Description;
            public String ProductVariant2Description;
            public String ProductVariantCombinedDescription;
            public int Quantity;
            public int MinQuantity;
            public int MaxQuantity;
            public double Total;
            public String ImageUrl;
            public int StyleId;
            /**
             * The transient modifier keeps this view flag out of serialization that honours it,
             * and Gson skips such fields by default; it starts false.
             */
            public transient boolean applyVisible = false;

            public String getFormattedTotal() {
                return FormatUtil.formatPrice(String.valueOf(Total));
            }

        }
    }

    public static class RemoveProduct implements BasketModel {
        public static String getMethod() {
            return "DELETE";
        }

        public static class RemoveBasketSendModel {
            public String IsisProductCode;
        }

        public static class RemoveBasketReceiveModel {
            /**
             * BasketId is a String here, although GetBasket receives it as an int.
             */
            public String BasketId;
            public boolean Success;
            public String IsisProductCode;
        }
    }
}
