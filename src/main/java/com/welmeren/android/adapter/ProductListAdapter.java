/*
 * Backs a list of products. Each row is inflated from store_list_item and filled with the
 * product's thumbnail, title, current price, an optional struck-through previous price, a stock
 * label and a details button. The button's tag holds the row position, so one shared listener set
 * through setOnClickListener can get the Product back with getItem. Set the listener before rows
 * are built, because getView copies it onto each button only when the row is created.
 */
package com.welmeren.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.welmeren.android.cc.R;
import com.welmeren.android.model.Product;
import com.welmeren.android.ui.ImageBoot;
import com.welmeren.android.util.AndroidUtil;

public class ProductListAdapter extends BaseAdapter {

	Context mContext;

	LayoutInflater layoutInflater;

	Product[] products;

	View.OnClickListener clickListener;

	public ProductListAdapter(Context context, Product[] p) {
		mContext = context;
		layoutInflater =
			(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		products = p;
	}

	public void setOnClickListener(View.OnClickListener l)
	{
		clickListener = l;
	}

	/**
	 * Reads the array length directly, so the array given to the constructor must not be null.
	 */
	public int getCount() {
		return products.length;
	}

	public Product getItem(int position) {
		return products[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// A new view is inflated on every call, and convertView is never reused.
		View v = layoutInflater.inflate(R.layout.store_list_item, null, true);

		Product p = products[position];
		// A thumbnail failure is caught and printed, so the rest of the row is still filled in.
		try {
			ImageBoot ib = (ImageBoot)v.findViewById(R.id.list_item_thumb);
			ib.setImageURL(p.getThumbUrl(), R.drawable.empty_thumb);
			ib.load();
		}
		catch(Exception e) { e.printStackTrace(); }

		TextView t1 = (TextView)v.findViewById(R.id.list_item_title);
		t1.setText(p.getTitle());

		TextView t2 = (TextView)v.findViewById(R.id.list_item_price_now);
		t2.setText(p.getFormattedPrice());

		if(p.hasPreviousPrice()) {
			TextView t3 = (TextView)v.findViewById(R.id.list_item_price_before);
			t3.setText(p.getFormattedPricePrev());
			AndroidUtil.setStrikeThrough(t3);
			t3.setVisibility(View.VISIBLE);

			TextView t4 = (TextView)v.findViewById(R.id.list_item_label_before);
			t4.setVisibility(View.VISIBLE);
		}

		Button b1 = (Button)v.findViewById(R.id.list_item_button);
		b1.setText(R.string.store_button_seedetails);
		if(clickListener != null) b1.setOnClickListener(clickListener);
		b1.setTag(Integer.valueOf(position));
		b1.setVisibility(View.VISIBLE);

		TextView t5 = (TextView)v.findViewById(R.id.list_item_stock);
		if(p.getStockStatus() == Product.STOCK_LOW) {
			t5.setText(R.string.store_label_stock_low);
			t5.setVisibility(View.VISIBLE);
		}
		else if(p.getStockStatus() == Product.STOCK_OUT) {
			// An out-of-stock product hides the details button that was just made visible, so it
			// cannot be opened from the list.
			t5.setText(R.string.store_label_stock_out);
			t5.setVisibility(View.VISIBLE);
			b1.setVisibility(View.GONE);
		}

		ViewGroup ll = (ViewGroup)v.findViewById(R.id.list_item_holder);
		int rowcolor = R.color.list_row_light;
		if(position % 2 == 0) rowcolor = R.color.list_row_light;
		ll.setBackgroundResource(rowcolor);

		return v;
	}
}
