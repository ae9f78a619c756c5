/*
 * Lists special offers from DataCtrl and opens a product's details when its button is tapped. It
 * registers with DataUpdateCtrl under id 1130 with interval value 900. Each onUpdateRequired calls
 * DataCtrl.requestSpecialDeals to fetch fresh offers. A successful onUpdateCompleted rebuilds
 * layout, data and adapter through init, while failures keep the current list.
 */
package com.welmeren.android.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;

import com.welmeren.android.adapter.ProductListAdapter;
import com.welmeren.android.cc.R;
import com.welmeren.android.ctrl.ActivityCtrl;
import com.welmeren.android.ctrl.DataCtrl;
import com.welmeren.android.ctrl.DataUpdateCtrl;
import com.welmeren.android.event.OnUpdateListener;
import com.welmeren.android.model.Product;

public class Tab13Activity extends ListActivity implements OnUpdateListener {

	public static final String	SHOP_TRACKING_PAGE	= "SpecialOffers";

	private final int			AUTOUPDATE_ID		= 1130;
	private final int			AUTOUPDATE_SECONDS	= 900;

	Product[]					products;
	ProductListAdapter			pla;

	View.OnClickListener		button1Listener	= new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														// The tapped button's Integer tag is its row
														// position in the adapter, used to look up the
														// product to open.
														Integer index = (Integer) v.getTag();
														Product p = pla.getItem(index);
														ActivityCtrl.startProductDetails(getParent(), p.getCode());
													}
												};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DataUpdateCtrl.register(AUTOUPDATE_ID, AUTOUPDATE_SECONDS, this);
		init();

	}

	public void init() {
		initLayout();
		initData();
		initWidget();
	}

	public void initLayout() {
		setContentView(R.layout.content_list);
	}

	public void initData() {
		products = DataCtrl.getSpecialDeals();
	}

	public void initWidget() {
		pla = new ProductListAdapter(this, products);
		pla.setOnClickListener(button1Listener);
		setListAdapter(pla);
	}

	/**
	 * Only forwards to ActivityCtrl.goToWatchLive; the View argument is not read.
	 */
	public void onEmptyListClick(View view) {
		ActivityCtrl.goToWatchLive();
	}

	@Override
	public void onUpdateRequired() {
		DataCtrl.requestSpecialDeals(this);
	}

	@Override
	public void onUpdateCompleted(boolean success) {
		if (success) {
			// Rebuilds the whole screen, so the adapter is replaced with one over the newly
			// fetched offers.
			init();
		}
	}

	@Override
	public void onUpdateError(String errorMsg) {
	}
}
