package com.welmeren.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.welmeren.android.model.Product;
import com.zemariamm.appirater.R;

/**
 * Supplies one ImageView per product. The item count comes from the products array, not from the
 * image array.
 */
public class CoverFlowImageAdapter extends BaseAdapter {
	/** Image width and height for thumbnails */
	private final int LAYOUT_WIDTH = ViewGroup.LayoutParams.FILL_PARENT;
	private final int LAYOUT_HEIGHT = ViewGroup.LayoutParams.FILL_PARENT;

	/** Gap between thumbnail and its reflection */
	private final float REFLECTION_GAP = 0;

	/** Width of the border around the framed image */
	private final int FRAME_SIZE = 5;
	/** Color of the frame around the image */
	private final int FRAME_COLOR = Color.LTGRAY;

	private final int BADGE_MARGIN = 5;
	private final int BADGE_RESOURCE = R.drawable.icon;

	private ImageView[] mImageResources = new ImageView[0];

	private Bitmap[] mBitmaps;

	private ImageView[] mImages;

	private Product[] mProducts;

	private Context mContext;

	/** Class constructor. */
	public CoverFlowImageAdapter(Context localContext, ImageView[] mImages, Product[] mProducts) {
		mContext = localContext;
		this.mProducts = mProducts;
		this.mImages = mImages;
	}

	/*--------------------------------------------------------------------
	 * Overridden methods
	 *------------------------------------------------------------------*/
	/**
	 * Returns the number of images to view in the gallery.
	 * @return Number of images to view in the gallery.
	 */
	public int getCount() {
		// A null product array reports zero items.
		return (mProducts == null) ? 0 : mProducts.length;
	}

	/**
	 * Returns the specified position as the item.
	 * @param position Position of the object to get.
	 * @return The position itself.
	 */
	public Object getItem(int position) {
		return position;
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
	 * Returns an ImageView based on the specified position.
	 * @param position The position of the item to get.
	 * @param convertView The old view to reuse, if possible.
	 * @param parent The parent that this view will eventually be attached to
	 * @return An ImageView based on the specified position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		// Positions past the end of the supplied image array get a new, empty ImageView. The image
		// array itself must be non-null.
		if (position < mImages.length) {
			v = mImages[position];
		} else { v = new ImageView(mContext); }
		mProducts[position].getThumbUrl();
		// Throws ClassCastException if the view already carries layout params of another type.
		Gallery.LayoutParams params = (Gallery.LayoutParams) v.getLayoutParams();
		if(params == null) {
			params = new Gallery.LayoutParams(LAYOUT_WIDTH, LAYOUT_HEIGHT);
		}
		// Size is reset on every call, so reused params always end up filling the parent.
		params.width = LAYOUT_WIDTH;
		params.height = LAYOUT_HEIGHT;

		v.setLayoutParams(params);
		v.setBackgroundColor(Color.WHITE);
		((ImageView)v).setScaleType(ImageView.ScaleType.FIT_CENTER);

		return v;
	}
}
