/*
 * Shows the day's picks in a Gallery cover flow with the title, prices, stock and options of the
 * selected product, and opens product details from its button. The product array and images come
 * from DataCtrl. DataUpdateCtrl asks for a refresh through onUpdateRequired, which calls
 * DataCtrl.requestTodaysPicks, and a successful onUpdateCompleted rebuilds the whole screen
 * through init. Selection changes in the gallery update the labels and store selectedProduct for
 * the button.
 */
package com.welmeren.android.activity;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmeren.android.adapter.CoverFlowImageAdapter;
import com.welmeren.android.cc.R;
import com.welmeren.android.ctrl.ActivityCtrl;
import com.welmeren.android.ctrl.DataCtrl;
import com.welmeren.android.ctrl.DataUpdateCtrl;
import com.welmeren.android.event.OnUpdateListener;
import com.welmeren.android.model.Product;
import com.welmeren.android.ui.Animate;

public class Tab11Activity extends Activity implements OnUpdateListener {

	public static final String	SHOP_TRACKING_PAGE	= "PickOfTheDay";

	/**
	 * Id and interval value under which this screen registers with DataUpdateCtrl for periodic
	 * refreshes.
	 */
	private final int			AUTOUPDATE_ID		= 1110;
	private final int			AUTOUPDATE_SECONDS	= 600;

	private TextView			tTitle;
	private TextView			tPriceNow;
	private TextView			tPriceBefore;
	private TextView			tStock;
	private TextView			tOptions;

	private Product[]			products;
	private Product				selectedProduct;

	private CoverFlowImageAdapter	coverFlowImageAdapter;
	private ImageView[]			images;
	private Gallery				coverFlow;

	private Button				b1;

	/**
	 * Negative spacing makes neighbouring gallery items overlap.
	 */
	private final int			CF_SPACING				= -165;
	private final boolean		CF_DEF_ANIMATE			= true;
	private final int			CF_ANIMATION_DURATION	= 1000;
	private final int			CF_MAX_ROTATION_ANGLE	= 110;
	private final int			CF_MAX_ZOOM				= -180;
	private final double		CF_FLING_SLOW_FACTOR	= 1.5;
	private final double		CF_ZOOM_DIFFERENCE		= 4.0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DataUpdateCtrl.register(AUTOUPDATE_ID, AUTOUPDATE_SECONDS, this);

		init();
	}

	/**
	 * Also re-run after each successful refresh, so the layout is set again and every view
	 * reference is looked up anew before data and widgets are filled.
	 */
	public void init() {
		initLayout();
		initData();
		initWidget();
	}

	public void initLayout() {
		setContentView(R.layout.store_coverflow);

		// Get a reference to the Gallery view
		coverFlow = (Gallery) findViewById(R.id.coverflow_gallery);

		tTitle = (TextView) findViewById(R.id.coverflow_title);
		tPriceNow = (TextView) findViewById(R.id.coverflow_price_now);
		tPriceBefore = (TextView) findViewById(R.id.coverflow_price_before);
		// The strike-through flag is added to the existing paint flags so the previous price
		// always appears crossed out.
		tPriceBefore.setPaintFlags(tPriceBefore.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		tStock = (TextView) findViewById(R.id.coverflow_stock);
		tOptions = (TextView) findViewById(R.id.coverflow_options);

		b1 = (Button) findViewById(R.id.store_button_1);
		b1.setText(R.string.store_button_seedetails);
		b1.setOnClickListener(button1Listener);
	}

	public void initData() {
		products = DataCtrl.getTodaysPicks();
		images = DataCtrl.getTodaysPicksImages();
	}

	public void initWidget() {
		int index = 0;

		// With no products the gallery gets no adapter and no product info is shown.
		if (products != null) {
			coverFlowImageAdapter = new CoverFlowImageAdapter(this, images, products);
			coverFlow.setAdapter(coverFlowImageAdapter);
		} else {
			coverFlow.setAdapter(null);
		}

		coverFlow.setSpacing(CF_SPACING);
		coverFlow.setAnimationDuration(CF_ANIMATION_DURATION);

		coverFlow.setOnItemSelectedListener(itemSelectedListener);
		coverFlow.setCallbackDuringFling(true);

		coverFlow.setAnimation(Animate.getAnimation(this, R.anim.fade_in_slow));

		// The first item is selected; its labels are filled directly below, and an exception
		// there, such as from an empty array, is only printed.
		coverFlow.setSelection(index, true);

		if (products != null) {
			try {
				showProductInfo(index);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	AdapterView.OnItemSelectedListener	itemSelectedListener	= new AdapterView.OnItemSelectedListener() {
																		@Override
																		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
																			showProductInfo(position);
																		}

																		@Override
																		public void onNothingSelected(AdapterView<?> parent) {
																		}
																	};

	public void showProductInfo(int index) {
		selectedProduct = products[index];
		tTitle.setText(selectedProduct.getTitle());
		tPriceNow.setText(selectedProduct.getFormattedPrice());
		if (selectedProduct.hasPreviousPrice()) {
			tPriceBefore.setText(selectedProduct.getFormattedPricePrev());
			tPriceBefore.setVisibility(View.VISIBLE);
		} else {
			tPriceBefore.setVisibility(View.GONE);
		}

		// Low stock shows a warning and keeps the button. Out of stock shows a notice and hides
		// the button, so no details can be opened. Any other status hides the notice.
		if (selectedProduct.getStockStatus() == Product.STOCK_LOW) {
			tStock.setText(R.string.store_label_stock_low);
			tStock.setVisibility(View.VISIBLE);
			b1.setVisibility(View.VISIBLE);
		} else if (selectedProduct.getStockStatus() == Product.STOCK_OUT) {
			tStock.setText(R.string.store_label_stock_out);
			tStock.setVisibility(View.VISIBLE);
			b1.setVisibility(View.GONE);
		} else {
			tStock.setVisibility(View.GONE);
			b1.setVisibility(View.VISIBLE);
		}

		if (selectedProduct.hasVariants()) {
			tOptions.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the options label's space in the layout, so the
			// views around it do not shift between products.
			tOptions.setVisibility(View.INVISIBLE);
		}
	}

	View.OnClickListener	button1Listener	= new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													try {
														// Product details are started through the parent
														// activity that hosts this tab; if nothing is
														// selected yet, the exception is caught and printed.
														ActivityCtrl.startProductDetails(getParent(), selectedProduct.getCode());
													} catch (Exception ex) {
														ex.printStackTrace();
													}
												}
											};

	@Override
	public void onUpdateRequired() {
		DataCtrl.requestTodaysPicks(this);
	}

	@Override
	public void onUpdateCompleted(boolean success) {
		// A failed refresh leaves the current picks on screen.
		if (success) {
			init();
		}
	}

	@Override
	public void onUpdateError(String errorMsg) {
	}
}
