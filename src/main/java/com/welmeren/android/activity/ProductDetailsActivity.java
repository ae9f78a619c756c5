/*
 * Shows one product's details and lets the user pick variant options and a quantity before adding
 * it to the cart. On creation the layout is set and a loading dialog is shown. The product code
 * from the launching intent is then sent to DialogCtrl.showGetProductDetails. Its result comes
 * back through detailsUpdateListener, which stores it in fullProduct on the main thread and fills
 * the widgets. The spinners and buttons read fullProduct, so they are set up only after that
 * callback. Errors hide the loading dialog and show an error, while cancelling the loading dialog
 * or pressing the back button finishes the activity.
 */
package com.welmeren.android.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welmeren.android.cc.BuildConfig;
import com.welmeren.android.cc.R;
import com.welmeren.android.ctrl.AnalyticsCtrl;
import com.welmeren.android.ctrl.DialogCtrl;
import com.welmeren.android.ctrl.HelpCtrl;
import com.welmeren.android.event.OnGetProductListener;
import com.welmeren.android.event.OnUpdateListener;
import com.welmeren.android.model.FullProduct;
import com.welmeren.android.ui.ImageBoot;
import com.welmeren.android.util.AndroidUtil;

import java.util.List;

public class ProductDetailsActivity extends Activity {

	/**
	 * Page name passed to DialogCtrl.showGoOnline when the more-info link is tapped.
	 */
	public static final String	SHOP_TRACKING_PAGE	= "ProductDetails";

	Context						mContext;
	private Handler				mHandler;
	LayoutInflater				inflater;

	String						code;
	/**
	 * Null until detailsUpdateListener delivers the product; initWidget, the variant methods and
	 * the add-to-cart listener read it only after that point.
	 */
	FullProduct					fullProduct;

	Spinner						option1Spinner;
	Spinner						option2Spinner;
	/**
	 * Labels for the first option spinner, in adapter order; initVariants2 indexes this array with
	 * that spinner's selected position.
	 */
	String[]					options1;
	String[]					options2;
	Spinner						quantitySpinner;

	View.OnClickListener		helpButtonListener		= new View.OnClickListener() {
															@Override
															public void onClick(View v) {
																HelpCtrl.show(mContext);
																AnalyticsCtrl.trackPage(AnalyticsCtrl.getPageHelp());
															}
														};

	View.OnClickListener		doneButtonListener		= new View.OnClickListener() {
															@Override
															public void onClick(View v) {
																disclose();
															}
														};

	/**
	 * Each change of the first option rebuilds the second spinner's choices, since those are
	 * mapped from the chosen first value.
	 */
	AdapterView.OnItemSelectedListener	option1Listener			= new AdapterView.OnItemSelectedListener() {
														@Override
														public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
															initVariants2();
														}

														@Override
														public void onNothingSelected(AdapterView<?> parent) {
														}
													};

	View.OnClickListener	button1Listener			= new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															// Both values are read as the spinners' display
															// strings and matched by
															// FullProduct.getVariantProductId; when no variant
															// matches, the tap does nothing.
															String option1Value = (String) option1Spinner.getSelectedItem();
															String option2Value = (String) option2Spinner.getSelectedItem();

															FullProduct.Variants variant = fullProduct.getVariantProductId(option1Value, option2Value);
															if (variant != null) {
																// Quantity spinner positions are zero-based, so
																// position 0 means a quantity of 1 and position 4 a
																// quantity of 5.
																int quantity = quantitySpinner.getSelectedItemPosition() + 1;
																DialogCtrl.showAddToCart(mContext, fullProduct, variant, quantity, addUpdateListener);
															}
														}
													};

	/**
	 * Receives the result of the add-to-cart dialog; each callback posts its UI work to a Handler
	 * on the main looper, so dialogs are touched only on the main thread whatever thread calls it.
	 */
	OnUpdateListener		addUpdateListener		= new OnUpdateListener() {
														@Override
														public void onUpdateRequired() {
															Handler mainHandler = new Handler(Looper.getMainLooper());

															mainHandler.post(new Runnable() {
																@Override
																public void run() {
																	DialogCtrl.hideLoading();
																	DialogCtrl.showError(ProductDetailsActivity.this);
																}
															});
														}

														@Override
														public void onUpdateCompleted(boolean success) {
															Handler mainHandler = new Handler(Looper.getMainLooper());

															// Closes the screen whether or not the add
															// succeeded, waiting NOTIFICATION_VISIBLE_MILLIS
															// plus 100 ms so that interval has fully passed
															// before finish is called.
															mainHandler.postDelayed(new Runnable() {
																@Override
																public void run() {
																	disclose();
																}
															}, DialogCtrl.NOTIFICATION_VISIBLE_MILLIS + 100);
														}

														@Override
														public void onUpdateError(String msg) {
															Handler mainHandler = new Handler(Looper.getMainLooper());

															mainHandler.post(new Runnable() {
																@Override
																public void run() {
																	DialogCtrl.hideLoading();
																	DialogCtrl.showError(ProductDetailsActivity.this);
																}
															});
														}
													};

	/**
	 * Receives the product-details result; only the FullProduct overload carries data, and the
	 * boolean overload is left empty.
	 */
	OnGetProductListener	detailsUpdateListener	= new OnGetProductListener() {
														@Override
														public void onUpdateRequired() {

															Handler mainHandler = new Handler(Looper.getMainLooper());
															mainHandler.post(new Runnable() {
																@Override
																public void run() {
																	DialogCtrl.hideLoading();
																	DialogCtrl.showError(ProductDetailsActivity.this);
																}
															});
														}

														@Override
														public void onUpdateCompleted(boolean success) {
														}

														@Override
														public void onUpdateCompleted(final FullProduct product) {
															final Handler mainHandler = new Handler(Looper.getMainLooper());
															mainHandler.post(new Runnable() {
																@Override
																public void run() {
																	// The field is assigned on the main thread, the same
																	// thread on which loadData and initWidget read it.
																	fullProduct = product;
																	loadData();
																}
															});
														}

														@Override
														public void onUpdateError(String msg) {
															Handler mainHandler = new Handler(Looper.getMainLooper());
															mainHandler.post(new Runnable() {
																@Override
																public void run() {
																	DialogCtrl.hideLoading();
																	DialogCtrl.showError(ProductDetailsActivity.this);
																}
															});
														}
													};

	View.OnClickListener	moreinfoListener		= new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															DialogCtrl.showGoOnline(mContext, code, SHOP_TRACKING_PAGE);
														}
													};

	/**
	 * Backing out of the loading dialog closes the whole screen, since nothing can be shown
	 * without a product.
	 */
	DialogInterface.OnCancelListener	loadingCancelListener	= new DialogInterface.OnCancelListener() {
																		@Override
																		public void onCancel(DialogInterface dialog) {
																			disclose();
																		}

																	};

	@Override
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On versions older than Gingerbread the screen is locked to portrait.
		if (AndroidUtil.getAndroidVersion() < Build.VERSION_CODES.GINGERBREAD) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		if (AndroidUtil.supportsGingerbread()) {
			try {
				StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitNetwork().permitAll().build());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// Used as the Context by the listeners and by the spinner adapters built in the variant
		// methods.
		mContext = this;
		inflater = getLayoutInflater();
		init();
	}

	/**
	 * Every path that leaves this screen goes through here: the back button, a cancelled loading
	 * dialog and a finished add to cart.
	 */
	public void disclose() {
		finish();
	}

	/**
	 * The layout must be set first because requestData's callback ends in initWidget, which looks
	 * up views in it.
	 */
	public void init() {
		initLayout();
		requestData();
	}

	public void initLayout() {
		setContentView(R.layout.store_details);

		Button b = (Button) findViewById(R.id.header_button_done);
		b.setText(R.string.dialog_back);
		b.setOnClickListener(doneButtonListener);
		b.setVisibility(View.VISIBLE);

		option1Spinner = (Spinner) findViewById(R.id.store_option1);
		// Both option spinners get the same prompt, built from the cart_prompt_custom string with
		// "option" filled in.
		String prompt1 = getString(R.string.cart_prompt_custom, "option");
		option1Spinner.setPrompt(prompt1);

		option2Spinner = (Spinner) findViewById(R.id.store_option2);
		String prompt2 = getString(R.string.cart_prompt_custom, "option");
		option2Spinner.setPrompt(prompt2);

		quantitySpinner = (Spinner) findViewById(R.id.store_quantity);
	}

	public void requestData() {
		// Called from onCreate on the main thread, so runOnUiThread shows the loading dialog at
		// once, before the request starts.
		runOnUiThread(new Runnable() {
			public void run() {
				DialogCtrl.showLoading(ProductDetailsActivity.this, loadingCancelListener);
			}
		});

		// The code is kept in a field because the more-info link sends it again later; any staging
		// substitution below also changes what that link sends.
		code = getIntent().getStringExtra("code");
		useStagingProductIdIfNeeded();
		// The request answers through detailsUpdateListener, which either fills the screen or
		// shows an error.
		DialogCtrl.showGetProductDetails(this, code, detailsUpdateListener);
	}

	// On staging flavors a fixed product id is used instead of the requested one
	private void useStagingProductIdIfNeeded() {
	    if(BuildConfig.FLAVOR.equals("ukStaging") || BuildConfig.FLAVOR.equals("usaStaging")) {
	        code = getString(R.string.oat_product_id);
        }
	}

	/**
	 * Runs once the product is stored: it closes the loading dialog and then builds the product
	 * widgets.
	 */
	private void loadData() {
		runOnUiThread(new Runnable() {
			public void run() {
				DialogCtrl.hideLoading();
				initWidget();
			}
		});
	}

	/**
	 * Fills the product views from fullProduct; the previous price, option containers, promotions
	 * and FlexiPay views are only made visible when the product has that feature.
	 */
	public void initWidget() {
		ViewGroup container = (ViewGroup) findViewById(R.id.store_container_product);
		container.setVisibility(View.VISIBLE);

		ImageBoot ib = (ImageBoot) findViewById(R.id.store_details_thumb);
		// The first image is used; with no images the URL stays empty and ImageBoot is given that
		// empty URL together with the empty_thumb drawable.
		String url = "";
		if (fullProduct.Images != null && fullProduct.Images.size() > 0) {
			url = fullProduct.Images.get(0);
		}
		if (url.startsWith("//")) {
			url = "http:"+url;
		}
		ib.setImageURL(url, R.drawable.empty_thumb);
		ib.load();

		TextView tCode = (TextView) findViewById(R.id.store_details_code);
		tCode.setText(fullProduct.IsisStyleCode);
		TextView tName = (TextView) findViewById(R.id.store_details_title);
		// A missing name is shown as empty text instead of passing null to the view.
		tName.setText(fullProduct.Name != null ? fullProduct.Name : "");
		TextView tPriceNow = (TextView) findViewById(R.id.store_details_price_now);
		tPriceNow.setText(fullProduct.getFormattedPrice());

		if (fullProduct.hasPreviousPrice()) {
			TextView tPriceBefore = (TextView) findViewById(R.id.store_details_price_before);
			tPriceBefore.setText(fullProduct.getFormattedPreviousPrice());
			AndroidUtil.setStrikeThrough(tPriceBefore);
			tPriceBefore.setVisibility(View.VISIBLE);
			TextView tLabelBefore = (TextView) findViewById(R.id.store_details_label_before);
			tLabelBefore.setVisibility(View.VISIBLE);
		}

		// Buttons
		Button b1 = (Button) findViewById(R.id.store_button_1);
		b1.setText(R.string.store_button_addtocart);
		b1.setOnClickListener(button1Listener);
		b1.setVisibility(View.VISIBLE);

		TextView tMoreinfo = (TextView) findViewById(R.id.store_details_moreinfo);
		tMoreinfo.setOnClickListener(moreinfoListener);

		// Variant codes are cached before the spinners are built, and initVariants1 must run
		// before initVariants2 because the latter reads options1 and the first spinner's
		// selection.
		fullProduct.storeVariantsCodesInCache();
		initVariants1();
		initVariants2();

		// Options
		if (fullProduct.hasVariants()) {
			ViewGroup optionsContainer = (ViewGroup) findViewById(R.id.store_container_option1);
			optionsContainer.setVisibility(View.VISIBLE);
			ViewGroup quantityContainer = (ViewGroup) findViewById(R.id.store_container_option2);
			quantityContainer.setVisibility(View.VISIBLE);
		}

		// Promotions
		if (fullProduct.hasPromotions()) {
			ViewGroup promoContainer = (ViewGroup) findViewById(R.id.store_container_promo);
			promoContainer.setVisibility(View.VISIBLE);
			String promotion = "";
			// For three promotions A, B and C the loop yields "A\nB\nC", with no trailing newline.
			List<FullProduct.ApplicablePromotions> promotions = fullProduct.ApplicablePromotions;
			for (FullProduct.ApplicablePromotions item : promotions) {
				promotion += item.HTML;
				// A newline separates each item from the next one.
				if (promotions.indexOf(item) != promotions.size() - 1) {
					promotion += "\n";
				}
			}
			TextView tPromo = (TextView) findViewById(R.id.store_promo);
			tPromo.setText(promotion);
		}

		// FlexiPay
		if (fullProduct.hasFlexipay()) {
			ImageView flexiPayImageview = (ImageView) findViewById(R.id.store_details_flexipay);
			flexiPayImageview.setVisibility(View.VISIBLE);
			ViewGroup promoContainer = (ViewGroup) findViewById(R.id.store_container_flexipay);
			promoContainer.setVisibility(View.VISIBLE);
			TextView tInstallments = (TextView) findViewById(R.id.store_label_installments);

			// Only the header text of the FlexiPay model is shown, next to the FlexiPay image.
			tInstallments.setText(fullProduct.FlexiPayModel.HeaderText);
		}
	}

	public void initVariants1() {
		options1 = fullProduct.getVariants1Mapped();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, options1);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		option1Spinner.setAdapter(adapter);
		// The listener ties later selections to initVariants2; initWidget also calls initVariants2
		// directly so the second spinner is filled on first display.
		option1Spinner.setOnItemSelectedListener(option1Listener);
	}

	public void initVariants2() {
		// Skipped while options1 is unset; otherwise the second spinner gets a new adapter built
		// from the options mapped from the first spinner's current label.
		if (options1 != null) {
			int position = option1Spinner.getSelectedItemPosition();
			String var1desc = options1[position];
			options2 = fullProduct.getVariants2Mapped(var1desc);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, options2);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			option2Spinner.setAdapter(adapter);
		}
	}

}
