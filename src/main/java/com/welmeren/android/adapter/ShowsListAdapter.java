/*
 * Backs a list of shows that displays only a thumbnail and a title; the date field is always
 * hidden. A watch button appears only for on-demand shows that are past. Its tag holds the row
 * position, and the hosting Context must implement View.OnClickListener, because it receives the
 * clicks.
 */
package com.welmeren.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmeren.android.cc.R;
import com.welmeren.android.model.Show;
import com.welmeren.android.ui.ImageBoot;

public class ShowsListAdapter extends BaseAdapter {

	Context mContext;

	Show[] shows;

	public ShowsListAdapter(Context context, Show[] s) {
		mContext = context;
		shows = s;
	}

	public int getCount() {
		return shows.length;
	}

	public Show getItem(int position) {
		return shows[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater layoutInflater =
			(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each call inflates a new row and ignores convertView.
		View v = layoutInflater.inflate(R.layout.show_list_item, null, true);

		Show s = shows[position];

		ImageBoot ib = (ImageBoot)v.findViewById(R.id.list_item_thumb);
		ib.setImageURL(s.getThumbUrl(), R.drawable.empty_thumb);
		ib.load();

		TextView t1 = (TextView)v.findViewById(R.id.list_item_title);
		t1.setText(s.getTitle());

		TextView t2 = (TextView)v.findViewById(R.id.list_item_date);
		t2.setVisibility(View.GONE);

		ImageView b1 = (ImageView)v.findViewById(R.id.list_item_button_watch);
		b1.setVisibility(View.GONE);

		// Both conditions must hold. A show that is not past keeps the watch button hidden even
		// when it is on demand.
		if(s.isVOD() && s.isPast()) {
			b1.setTag(Integer.valueOf(position));
			b1.setOnClickListener((View.OnClickListener)mContext);
			b1.setVisibility(View.VISIBLE);
		}

		return v;
	}
}
