/*
 * Checks the product and basket models against fixed inputs: a styles JSON read through GsonUtil,
 * FullProduct variant lists built by hand, a Parcel round trip, and a basket summary read with
 * plain Gson. STYLES is the only shared fixture and no test changes it, so each test builds its
 * own objects and the tests need no order.
 */
package com.welmeren.android.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.gson.Gson;
import com.welmeren.android.util.GsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;

/** The basket style models, and the product rules the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class BasketStyleTest {

	/**
	 * One style with four variants over two first options; B has AvailableQuantity 0 so it is the
	 * sold-out case, and the empty PreviousPrice is the case where hasPreviousPrice must be false.
	 */
	private static final String STYLES = "{\"ProductStyles\":[{\"StyleCode\":\"100002\",\"Name\":\"Jumper\",\"Price\":\"39.50\","
			+ "\"PreviousPrice\":\"\",\"Quantity\":2,\"StyleHasVariants\":1}],"
			+ "\"AvailablePromotions\":[\"Two for one\"],"
			+ "\"FlexiPay\":[{\"FlexipayInstallments\":[{\"Total\":\"13.17\",\"PaymentDateEpoch\":1797465600,\"InstallmentNumber\":\"1\"}]}],"
			+ "\"ProductVariants\":[{\"Variant1\":\"Red\",\"Variant2\":\"M\",\"ProductId\":\"A\",\"AvailableQuantity\":3},"
			+ "{\"Variant1\":\"Red\",\"Variant2\":\"L\",\"ProductId\":\"B\",\"AvailableQuantity\":0},"
			+ "{\"Variant1\":\"Navy\",\"Variant2\":\"S\",\"ProductId\":\"C\",\"AvailableQuantity\":2},"
			+ "{\"Variant1\":\"Navy\",\"Variant2\":\"M\",\"ProductId\":\"D\",\"AvailableQuantity\":1}]}";

	@Test
	public void stylesListLooksVariantsUpByTheirTwoOptions() {
		CartProduct item = GsonUtil.Gson().fromJson(STYLES, CartProductList.class).getItem();
		// Called before any variant lookup, in the order the screens are expected to use.
		item.prepareVariants();
		assertEquals("A", item.getVariantProductId("Red", "M"));
		assertNull("sold out", item.getVariantProductId("Red", "L"));
		assertNull(item.getVariantProductId("Green", "M"));
		// Both arrays come back sorted: Navy before Red though Red comes first in the JSON, and
		// Navy's sizes M then S though the JSON gives S first.
		assertArrayEquals(new String[] { "Navy", "Red" }, item.getVariant1Array());
		assertArrayEquals(new String[] { "M", "S" }, item.getVariant2Array("Navy"));
		assertTrue(item.hasVariants());
		assertTrue(item.hasPromotions());
		assertFalse(item.hasPreviousPrice());
		assertEquals("£13.17", item.getProductFlexipay()[0].getFormattedTotal());
		// PaymentDateEpoch is in seconds, so the expected Date is that value times 1000
		// milliseconds.
		assertEquals(new Date(1797465600000L), item.getProductFlexipay()[0].getPaymentDate());

		Cart cart = new Cart("1");
		cart.addProduct(item);
		cart.addProduct(item);
		// Quantity 2 added twice gives 4: the count adds quantities, not entries, and the same
		// object added again is summed.
		assertEquals(4, cart.getProductsCount());
	}

	/**
	 * Each pair of codes becomes one variant as (Variant1Code, Variant2Code); an odd count throws
	 * at codes[i + 1].
	 */
	private static FullProduct product(String... codes) {
		FullProduct p = new FullProduct();
		p.AvailableVariants = new ArrayList<>();
		for (int i = 0; i < codes.length; i += 2) {
			FullProduct.Variants v = new FullProduct.Variants();
			v.Variant1Code = codes[i];
			v.Variant2Code = codes[i + 1];
			p.AvailableVariants.add(v);
		}
		return p;
	}

	@Test
	public void aProductHasVariantsWhenItsFirstVariantUsesAnOption() {
		assertFalse(product().hasVariants());
		// "000" in both codes means the variant uses no option; one real code in either place is
		// enough.
		assertFalse(product("000", "000").hasVariants());
		assertTrue(product("01", "000").hasVariants());
		assertTrue(product("000", "02").hasVariants());
		// A product whose AvailableVariants was never set must report false just as an empty list
		// does.
		assertFalse(new FullProduct().hasVariants());
	}

	@Test
	public void aProductComesBackWholeFromAParcel() {
		FullProduct p = product("01", "02");
		p.IsisStyleCode = "100002";
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(p, 0);
		// Rewinds before reading; without it the read starts past the written data.
		parcel.setDataPosition(0);
		FullProduct back = parcel.readParcelable(FullProduct.class.getClassLoader());
		assertEquals(p, back);
		assertEquals("02", back.AvailableVariants.get(0).Variant2Code);
	}

	@Test
	public void basketTotalsAreShownInPounds() {
		// Here the amounts are JSON numbers, where STYLES gives prices as strings.
		Basket.GetBasket.GetBasketReceiveModel b = new Gson().fromJson(
				"{\"OrderTotal\":1234.5,\"Subtotal\":10,\"TotalDiscount\":0.5,\"TotalPostageAndPackaging\":4.95,\"EstimatedTax\":2}",
				Basket.GetBasket.GetBasketReceiveModel.class);
		// 1234.5 shows a grouping comma and is padded to two decimals.
		assertEquals("£1,234.50", b.getFormattedTotal());
		assertEquals("£10.00", b.getFormattedSubTotal());
		assertEquals("£0.50", b.getFormattedTotalDiscount());
		assertEquals("£4.95", b.getFormattedTotalPnP());
		assertEquals("£2.00", b.getEstimatedTax());
		// a basket without a tax estimate shows none
		assertEquals("", new Gson().fromJson("{}", Basket.GetBasket.GetBasketReceiveModel.class).getEstimatedTax());
	}
}
