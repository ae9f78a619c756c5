/*
 * Backs a schedule list of shows. Each row is inflated fresh and shows the thumbnail, title, start
 * time and start-to-end range, plus at most one of a watch or a remind button. The hosting Context
 * is cast to View.OnClickListener and receives clicks from both buttons, so it must implement that
 * interface. Each button's tag holds the row position, which lets the listener look up the Show
 * through getItem.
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
import com.welmeren.android.ctrl.ReminderCtrl;
import com.welmeren.android.model.Show;
import com.welmeren.android.ui.ImageBoot;
import com.welmeren.android.util.FormatUtil;

public class ScheduleListAdapter extends BaseAdapter {

	Context mContext;

	Show[] shows;

	public ScheduleListAdapter(Context context, Show[] s) {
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
		View v = layoutInflater.inflate(R.layout.schedule_list_item, null, true);

		Show s = shows[position];

		ImageBoot ib = (ImageBoot)v.findViewById(R.id.list_item_thumb);
		ib.setImageURL(s.getThumbUrl(), R.drawable.empty_thumb);
		ib.load();

		TextView t1 = (TextView)v.findViewById(R.id.list_item_title);
		t1.setText(s.getTitle());

		TextView t2 = (TextView)v.findViewById(R.id.list_item_time);
		t2.setText(FormatUtil.getTime(s.getDateStart()));

		TextView t3 = (TextView)v.findViewById(R.id.list_item_date);
		t3.setText(FormatUtil.getTimeToTime(s.getDateStart(), s.getDateEnd()));

		ImageView b1 = (ImageView)v.findViewById(R.id.list_item_button_watch);
		// Both buttons start hidden, and the checks below reveal at most one of them.
		b1.setVisibility(View.GONE);

		ImageView b2 = (ImageView)v.findViewById(R.id.list_item_button_remind);
		b2.setVisibility(View.GONE);

		boolean isFuture = s.isFuture();
		boolean isLive = s.isLive();

		// Watch is chosen when the show is live, or is on demand and not future. For example, a
		// live show that isFuture also reports gets the watch button, not the remind button.
		if((s.isVOD() && !isFuture) || isLive) {
			b1.setTag(Integer.valueOf(position));
			b1.setOnClickListener((View.OnClickListener)mContext);
			b1.setVisibility(View.VISIBLE);
		}
		else if(isFuture) {
			b2.setTag(Integer.valueOf(position));
			b2.setOnClickListener((View.OnClickListener)mContext);
			b2.setVisibility(View.VISIBLE);
			// The remind button's selected state mirrors whether ReminderCtrl already holds a
			// reminder for this show.
			b2.setSelected(ReminderCtrl.isReminder(s));
		}

		// Live rows get the light background on two holders and a visible live label.
		if(isLive) {
			ViewGroup ll1 = (ViewGroup)v.findViewById(R.id.list_item_holder1);
			ll1.setBackgroundResource(R.color.list_row_light);

			ViewGroup ll3 = (ViewGroup)v.findViewById(R.id.list_item_holder3);
			ll3.setBackgroundResource(R.color.list_row_light);

			TextView t6 = (TextView)v.findViewById(R.id.list_item_live);
			t6.setVisibility(View.VISIBLE);
		}

		return v;
	}
}
