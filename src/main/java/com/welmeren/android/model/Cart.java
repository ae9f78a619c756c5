/*
 * Basket snapshot whose fields Gson fills from the keys named in @SerializedName, keeping totals
 * as strings and items in a list that may be null until it is set or first added to. The formatted
 * getters pass those strings straight to FormatUtil.formatPrice. getProductsCount sums item
 * quantities rather than counting lines.
 */
package com.welmeren.android.model;

import com.google.gson.annotations.SerializedName;
import com.welmeren.android.util.FormatUtil;

import java.util.ArrayList;

public class Cart {
	@SerializedName("BasketId")
	private String basketId;
	
	@SerializedName("BasketStatus")
	private String basketStatus;
	
	@SerializedName("SubTotal")
	private String subTotal;
	
	@SerializedName("TotalAmount")
	private String totalAmount;
	
	@SerializedName("TotalDiscount")
	private String totalDiscount;
	
	@SerializedName("TotalPnP")
	private String totalPnp;

	@SerializedName("DoesBasketContainFlexipayProducts")
	private boolean hasFlexipayProducts;
	
	@SerializedName("Items")
	private ArrayList<CartProduct> products;
	
	/**
	 * Only the id is set; the list and totals stay null until they are set or deserialized.
	 */
	public Cart(String id) {
		basketId = id;
	}
	
	public String getBasketId() {
		return basketId;
	}

	public void setBasketId(String id) {
		basketId = id;
	}

	public ArrayList<CartProduct> getProducts() {
		return products;
	}
	
	public void setProducts(ArrayList<CartProduct> products) {
		this.products = products;
	}
	
	public String getBasketStatus() {
		return basketStatus;
	}

	public void setBasketStatus(String basketStatus) {
		this.basketStatus = basketStatus;
	}

	public String getSubTotal() {
		return subTotal;
	}

	public void setSubTotal(String subTotal) {
		this.subTotal = subTotal;
	}

	public String getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}

	public String getTotalDiscount() {
		return totalDiscount;
	}

	public void setTotalDiscount(String totalDiscount) {
		this.totalDiscount = totalDiscount;
	}

	public String getTotalPnp() {
		return totalPnp;
	}

	public void setTotalPnp(String totalPnp) {
		this.totalPnp = totalPnp;
	}

	public boolean hasFlexipayProducts() {
		return hasFlexipayProducts;
	}

	public void setHasFlexipayProducts(boolean containsFlexipayProducts) {
		hasFlexipayProducts = containsFlexipayProducts;
	}

	public void addProduct(CartProduct product) {
		// Creates the list on first use, so a Cart built from an id alone can take products.
		if(products == null) {
			products = new ArrayList<CartProduct>();
		}
		
		products.add(product);
	}
	
	public void removeProduct(CartProduct product){
		// List.remove drops only the first element equal to product under CartProduct's equals;
		// the list must already exist, since nothing creates it here.
		products.remove(product);
	}
	
	public int getProductsCount() {
		int c = 0;
		// A null or empty list gives 0; items with quantities 2 and 3 give 5.
		if (products != null && products.size() > 0) {
			for (CartProduct p : products)
				c += p.getQuantity();
		}
		return c;
	}

	public String getFormattedSubTotal() {
		return FormatUtil.formatPrice(subTotal);
	}

	public String getFormattedTotalDiscount() {
		return FormatUtil.formatPrice(totalDiscount);
	}

	public String getFormattedTotalPnp() {
		return FormatUtil.formatPrice(totalPnp);
	}

	public String getFormattedTotalAmount() {
		return FormatUtil.formatPrice(totalAmount);
	}
}
