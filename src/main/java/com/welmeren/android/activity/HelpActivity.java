/*
 * Shows one help image chosen by a drawable resource id from the "page" extra, and closes as soon
 * as it is tapped or leaves the foreground.
 */
package com.welmeren.android.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.welmeren.android.cc.R;

public class HelpActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on every pause means the help screen never survives going to the background.
		finish();
	}
	
	public void init() {
		initLayout();
	}
	
	public void initLayout() {
		setContentView(R.layout.help);
		
		// Without the extra, a system drawable is used instead.
		int page = getIntent().getIntExtra("page", android.R.drawable.toast_frame);
		
		ImageView iv = (ImageView)findViewById(R.id.help_thumb);
		
		try {
			Drawable drawable = getResources().getDrawable(page);
			iv.setImageDrawable(drawable);
            iv.setOnClickListener(this);
		} catch(OutOfMemoryError e) {
			e.printStackTrace();
			
			Toast toast = Toast.makeText(getApplicationContext(), "Unable to load help", Toast.LENGTH_SHORT);
			toast.show();
			finish();
		}
	}

    @Override
    public void onClick(View view) {
        // Calls onPause directly, which finishes the activity.
        onPause();
    }
}
