/*
 * Feeds a gallery from a fixed array of header strings: count, item and id all come from the array
 * index, and each view is a TextView inflated from the header item layout with that string as its
 * text.
 */
package com.welmeren.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmeren.android.cc.R;

/**
 * One gallery item per schedule day header.
 */
public class HeaderGalleryAdapter extends BaseAdapter {

	Context mContext;

	String[] headers;

	public HeaderGalleryAdapter(Context context, String[] h) {
		mContext = context;
		headers = h;
	}

	public int getCount() {
		return headers.length;
	}

	public String getItem(int position) {
		return headers[position];
	}

	public long getItemId(int position) {
		// The position is the id, so ids stay stable only while the array is unchanged.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater layoutInflater =
			(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new view is inflated on every call and convertView is not reused; the cast holds only
		// while the layout's root is a TextView.
		TextView v = (TextView)layoutInflater.inflate(R.layout.schedule_list_header_item, null, true);
		v.setText(headers[position]);
		return v;
	}
}
