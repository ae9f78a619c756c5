/*
 * Holds one installment of a Flexipay plan as Gson reads it, with getters that format the date and
 * total through FormatUtil for display.
 */
package com.welmeren.android.model;

import com.google.gson.annotations.SerializedName;
import com.welmeren.android.util.DateUtil;
import com.welmeren.android.util.FormatUtil;

import java.util.Date;

public class CartProductFlexipayInstallment {

    @SerializedName("Total")
    private String total;

    @SerializedName("PaymentDateEpoch")
    private Date paymentDate;

    @SerializedName("InstallmentNumber")
    private String installmentNumber;

    public String getInstallmentNumber() {
        return installmentNumber;
    }

    public void setInstallmentNumber(String installmentNumber) {
        this.installmentNumber = installmentNumber;
    }

    public Date getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(Date paymentDate) {
        this.paymentDate = paymentDate;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getFormattedPaymentDate() {
        // The cast requires FormatUtil.getShortDate to hand back a String at runtime.
        return (String) FormatUtil.getShortDate(paymentDate);
    }

    public String getFormattedTotal() {
        return FormatUtil.formatPrice(total);
    }

    /**
     * Compares against a fresh new Date() on each call, so the answer can change between calls
     * once the day turns.
     */
    public boolean isPaymentDayToday() {
        return DateUtil.sameDay(new Date(), paymentDate);
    }
}
