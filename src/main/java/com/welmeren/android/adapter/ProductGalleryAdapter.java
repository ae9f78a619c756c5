package com.welmeren.android.adapter;

import android.content.Context;
import android.graphics.Color;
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

/**
 * Builds each gallery item from a Product. A fresh item view is inflated on every call, and
 * convertView is never reused.
 */
public class ProductGalleryAdapter extends BaseAdapter {

	private Context mContext;

	private Product[] products;

	View.OnClickListener clickListener;

	private long playTime = 0;

	/** Class constructor. */
	public ProductGalleryAdapter(Context localContext, Product[] p) {
		mContext = localContext;
		products = p;
	}

	/**
	 * Applies only to item views built after this call. Items already built keep the listener they
	 * got.
	 */
	public void setOnClickListener(View.OnClickListener l)
	{
		clickListener = l;
	}

	/*--------------------------------------------------------------------
	 * Overridden methods
	 *------------------------------------------------------------------*/
	/**
	 * Returns the number of products to view in the gallery.
	 * @return Number of products to view in the gallery.
	 */
	public int getCount() {
		// A null product array reports zero items.
		return (products == null) ? 0 : products.length;
	}

	/**
	 * Returns the Product at the specified position.
	 * @param position Position of the object to get.
	 * @return Product at the specified position.
	 */
	public Product getItem(int position) {
		return products[position];
	}

	/**
	 * Returns the ID of the current Object.
	 * @param position Position of the item to get the ID from.
	 * @return ID of the current Object.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the gallery item view for the specified position.
	 * @param position The position of the item to get.
	 * @param convertView The old view to reuse, if possible.
	 * @param parent The parent that this view will eventually be attached to
	 * @return The item view for the specified position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater =
			(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.store_gallery_item, null, true);

		Product p = products[position];
		ImageBoot ib = (ImageBoot)v.findViewById(R.id.list_item_thumb);
		ib.setImageURL(p.getThumbUrl(), R.drawable.empty_thumb);
		ib.load();

		Button b1 = (Button)v.findViewById(R.id.gallery_item_button1);
		b1.setText(R.string.store_button_seedetails);

		if(clickListener != null) {
			b1.setOnClickListener(clickListener);
		}
		// The position tag lets the shared listener tell which item was clicked, for example via
		// getItem.
		b1.setTag(Integer.valueOf(position));
		b1.setVisibility(View.VISIBLE);

		TextView t1 = (TextView)v.findViewById(R.id.list_item_title);
		t1.setTextColor(Color.BLACK);
		t1.setText(p.getTitle());

		TextView t2 = (TextView)v.findViewById(R.id.list_item_price_now);
		t2.setText(p.getFormattedPrice());

		// Previous-price views are shown only here. Without a previous price they keep the
		// layout's default visibility.
		if(p.hasPreviousPrice()) {
			TextView t3 = (TextView)v.findViewById(R.id.list_item_price_before);
			t3.setText(p.getFormattedPricePrev());
			AndroidUtil.setStrikeThrough(t3);
			t3.setVisibility(View.VISIBLE);

			TextView t4 = (TextView)v.findViewById(R.id.list_item_label_before);
			t4.setVisibility(View.VISIBLE);
		}

		TextView t5 = (TextView)v.findViewById(R.id.list_item_stock);
		// Out of stock also hides the details button. Any other status leaves the stock label as
		// the layout sets it.
		if(p.getStockStatus() == Product.STOCK_LOW) {
			t5.setText(R.string.store_label_stock_low);
			t5.setVisibility(View.VISIBLE);
		}
		else if(p.getStockStatus() == Product.STOCK_OUT) {
			t5.setText(R.string.store_label_stock_out);
			t5.setVisibility(View.VISIBLE);
			b1.setVisibility(View.GONE);
		}

		// playTime stays 0 until setPlayTime is called.
		if(p.isNowShowing(playTime)) {
			TextView t6 = (TextView)v.findViewById(R.id.list_item_nowshowing);
			t6.setVisibility(View.VISIBLE);
		}

		return v;
	}

	/**
	 * Affects only item views built after the call.
	 */
	public void setPlayTime(long f) {
		playTime = f;
	}
}
