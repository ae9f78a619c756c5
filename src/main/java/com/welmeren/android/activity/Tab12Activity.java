/*
 * Lists the products currently on air and opens a product's details when its button is tapped. It
 * registers with DataCtrl as the on-air listener, and a successful onUpdateCompleted rebuilds
 * layout, data and adapter from scratch through init.
 */
package com.welmeren.android.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;

import com.welmeren.android.adapter.ProductListAdapter;
import com.welmeren.android.cc.R;
import com.welmeren.android.ctrl.ActivityCtrl;
import com.welmeren.android.ctrl.DataCtrl;
import com.welmeren.android.event.OnUpdateListener;
import com.welmeren.android.model.Product;

public class Tab12Activity extends ListActivity implements OnUpdateListener {

	public static final String	SHOP_TRACKING_PAGE	= "OnAirNow";

	Product[]					products;
	ProductListAdapter			pla;

	View.OnClickListener		button1Listener		= new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															// Each button carries its row position as an Integer
															// tag, which selects the product from the adapter.
															Integer index = (Integer) v.getTag();
															Product p = pla.getItem(index);
															ActivityCtrl.startProductDetails(getParent(), p.getCode());
														}
													};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DataCtrl.registerOnAirNowListener(this);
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
		products = DataCtrl.getOnAirNow();
	}

	public void initWidget() {
		pla = new ProductListAdapter(this, products);
		pla.setOnClickListener(button1Listener);
		setListAdapter(pla);
	}

	/**
	 * Click handler that only calls ActivityCtrl.goToWatchLive; the View argument is not read.
	 */
	public void onEmptyListClick(View view) {
		ActivityCtrl.goToWatchLive();
	}

	@Override
	public void onUpdateRequired() {
	}

	@Override
	public void onUpdateCompleted(boolean success) {
		if (success) {
			init();
		}
	}

	@Override
	public void onUpdateError(String errorMsg) {
	}

}
