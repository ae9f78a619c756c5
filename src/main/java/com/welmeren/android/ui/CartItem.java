/*
 * Shows one basket line as a full-width row built from the cart_item layout, and binds an item's
 * thumbnail, description, total, quantity spinner and remove button. The row position is stored as
 * the tag on the spinner and on the remove button, so one shared listener can tell which row
 * fired.
 */
package com.welmeren.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welmeren.android.cc.R;
import com.welmeren.android.model.Basket;

public class CartItem extends LinearLayout {
	Context mContext;
	ViewGroup item;

	public CartItem(Context context) {
		super(context);

		initialise(context);
	}

	public CartItem(Context context, AttributeSet attrs) {
		super(context, attrs);

		initialise(context);
	}

	public void initialise(Context context) {
		mContext = context;

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
			LayoutParams.WRAP_CONTENT);

		this.setLayoutParams(params);

		// Inflated without a parent and then added as the only child, so the findViewById calls in
		// setProduct search this inflated layout.
		item = (ViewGroup) inflate(mContext, R.layout.cart_item, null);
		this.addView(item);
	}

	public void setProduct(Basket.GetBasket.BasketItem product,
		AdapterView.OnItemSelectedListener quantitySelectedListener,
		View.OnClickListener removeClickListener, int position) {
		if (product != null) {
			ImageBoot ib = (ImageBoot) this.findViewById(R.id.cart_item_thumb);
			String imageUrl = product.ImageUrl;

			// Protocol-relative URLs get an explicit scheme
			if (imageUrl.startsWith("//")) {
				imageUrl = "http:" + imageUrl;
			}

			ib.setImageURL(imageUrl, R.drawable.empty_thumb);
			ib.load();

			TextView tv1 = (TextView) this.findViewById(R.id.cart_item_title);

			tv1.setText(product.StyleDescription);

			TextView tv2 = (TextView) this.findViewById(R.id.cart_item_price);

			tv2.setText(product.getFormattedTotal());

			// Without a listener the spinner is left alone, including its selection and tag.
			if (quantitySelectedListener != null) {
				Spinner sp = (Spinner) this
					.findViewById(R.id.cart_item_quantity);

				sp.setOnItemSelectedListener(quantitySelectedListener);
				sp.setTag(position);

				// The quantity maps to a spinner index of quantity minus one, so 3 selects index
				// 2. A quantity of 0, or one past the last entry, leaves the selection as it was.
				int q = product.Quantity - 1;

				if (q >= 0 && q < sp.getCount()) {
					sp.setSelection(q);
				}
			}

			if (removeClickListener != null) {
				ImageView bt1 = (ImageView) this.findViewById(R.id.button_remove);

				bt1.setOnClickListener(removeClickListener);
				bt1.setTag(position);
			}
		}
	}
}
