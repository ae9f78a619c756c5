/*
 * Shows the shopping cart. On every resume it re-inflates the layout, shows a loading dialog and
 * fetches the basket on a background thread. It then hops to the UI thread to add one CartItem row
 * per basket item, plus totals and a flexipay warning. The products and basket fields are written
 * on the worker thread and read on the UI thread after runOnUiThread. Quantity spinners and remove
 * buttons open DialogCtrl dialogs with updateListener, and when one completes the whole cart is
 * reloaded after the notification delay.
 */
package com.welmeren.android.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmeren.android.cc.BuildConfig;
import com.welmeren.android.cc.R;
import com.welmeren.android.ctrl.ActivityCtrl;
import com.welmeren.android.ctrl.BasketService;
import com.welmeren.android.ctrl.DialogCtrl;
import com.welmeren.android.event.OnUpdateListener;
import com.welmeren.android.model.Basket;
import com.welmeren.android.model.Basket.GetBasket.BasketItem;
import com.welmeren.android.model.Basket.GetBasket.GetBasketReceiveModel;
import com.welmeren.android.ui.CartItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Tab3Activity extends Activity implements OnUpdateListener
{
	public static final String SHOP_TRACKING_PAGE = "Cart";
	
	Activity mActivity;
	TextView label;
	Button checkoutBtn;

	ViewGroup list;
	ViewGroup calculus;
	RelativeLayout totalLayout;
	RelativeLayout taxesLayout;
	RelativeLayout discountsLayout;

	private BasketService basketService;

	ArrayList<Basket.GetBasket.BasketItem> products;
	private GetBasketReceiveModel basket;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Kept so the anonymous listeners below can pass the activity to ActivityCtrl and
		// DialogCtrl.
		mActivity = this;
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Runs on every resume rather than in onCreate, so the cart is refetched each time the
		// screen returns.
		init();
	}

	public void init()
	{
		initLayout();
		requestData();
	}

	public void initLayout()
	{
		setContentView(R.layout.cart);

		list = (ViewGroup)findViewById(R.id.cart_list);
		label = (TextView)findViewById(R.id.cart_label_items);
		calculus = (ViewGroup)findViewById(R.id.cart_calculus);
		checkoutBtn = (Button)findViewById(R.id.cart_button_checkout);
		checkoutBtn.setOnClickListener(checkoutClickListener);
	}

	public void requestData()
	{
		showLoading();

		Thread t = new Thread(new Runnable(){
			@Override
			public void run()
			{
				// GET Basket
				basketService = BasketService.getInstance(Tab3Activity.this);
				// Runs off the UI thread; a null basket goes to initData(null), which ends with
				// the empty-cart label.
				basket = basketService.getBasket(Tab3Activity.this);
				if(basket != null)
				{
					//Update Basket
					DialogCtrl.updateBasketNotification(Tab3Activity.this, basket.ItemCount);
					initData(basket.BasketItems);
				}
				else initData(null);
			}
		});
		t.start();
	}

	public void initData(List<BasketItem> basketItems)
	{
		// The cast requires an ArrayList; any other List type throws ClassCastException.
		products = (ArrayList<BasketItem>)basketItems;

		// The view updates must run on the UI thread, because this method is called from the
		// worker thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				// Refresh Widget
				initWidget();
			}
		});
	}

	public void initWidget()
	{
		hideLoading();

		// Clears the previous rows so that repeated init calls do not stack duplicates.
		list.removeAllViewsInLayout();
		list.forceLayout();

		if(hasProducts())
		{
			// The count is passed as a string into the localized format, for example "3" for three
			// items.
			String msg = String.format(Locale.US, getString(R.string.cart_label_items), String.valueOf(products.size()));
			label.setText(msg);

			calculus.setVisibility(View.VISIBLE);
			initProductsWidget();
			initCalculusWidget();
			initMessagesWidget();
		}
		else
		{
			label.setText(R.string.cart_label_items_empty);
			// The totals block is hidden entirely for an empty or failed cart.
			calculus.setVisibility(View.GONE);
		}
	}

	public void initProductsWidget()
	{
		// Reset spinner count
		resetSpinnerCount();
		// Add products
		int i = 0;
		if(products != null)
		for(BasketItem cp : products)
		{
			CartItem item = new CartItem(this);
			// The running index becomes the row's tag, which the remove and quantity listeners use
			// to find the BasketItem in products.
			item.setProduct(cp, quantitySelectedListener, removeClickListener, i++);
			list.addView(item);
		}
	}

	public void initCalculusWidget()
	{
    	// Sub
    	TextView tv1 = (TextView)findViewById(R.id.cart_subtotal);
    	if(basket != null)
    	{
	    	tv1.setText(basket.getFormattedSubTotal());
	    	// Discount
	    	TextView tv2 = (TextView)findViewById(R.id.cart_discounts);
	    	tv2.setText(basket.getFormattedTotalDiscount());
	    	// Postage
	    	TextView tv3 = (TextView)findViewById(R.id.cart_postage);
	    	tv3.setText(basket.getFormattedTotalPnP());
	    	// Total
	    	TextView tv4 = (TextView)findViewById(R.id.cart_total);
	    	tv4.setText(basket.getFormattedTotal());
	    	// Estimated tax text.
	    	TextView tv5 = (TextView)findViewById(R.id.cart_estimated_tax);
	    	tv5.setText(basket.getEstimatedTax());

	    	totalLayout = (RelativeLayout)findViewById(R.id.total_layout);
	    	taxesLayout = (RelativeLayout)findViewById(R.id.taxes_layout);
	    	discountsLayout = (RelativeLayout)findViewById(R.id.discounts_layout);
	    	// Flavors whose name contains "uk" show the total and discounts rows and hide taxes;
	    	// all other flavors show only the taxes row.
	    	if(BuildConfig.FLAVOR.contains("uk"))
	    	{
	    		totalLayout.setVisibility(RelativeLayout.VISIBLE);
	    		taxesLayout.setVisibility(RelativeLayout.GONE);
	    		discountsLayout.setVisibility(RelativeLayout.VISIBLE);
	    	}
	    	else
	    	{
	    		totalLayout.setVisibility(RelativeLayout.GONE);
	    		taxesLayout.setVisibility(RelativeLayout.VISIBLE);
	    		discountsLayout.setVisibility(RelativeLayout.GONE);
	    	}
    	}
	}

	public void initMessagesWidget()
	{
    	// Warn Flexi pay.
    	TextView tv1 = (TextView)findViewById(R.id.cart_warn_flexipay);
    	tv1.setVisibility(View.GONE);
    	// Hidden first so a cart without flexipay products never keeps a warning left visible by
    	// an earlier build.
    	if(basket.hasFlexipayProducts()) tv1.setVisibility(View.VISIBLE);
	}

	public void resetSpinnerCount()
	{
		// Called only after hasProducts is true, so products is non-null here.
		totalSpinners = products.size();
		initSpinners = 0;
	}

	public boolean hasProducts()
	{
		return products != null && products.size() > 0;
	}

  	// Loading
    final DialogInterface.OnCancelListener loadingListener	= new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) { hideLoading(); }};

    /**
     * Cancelling the dialog runs loadingListener, which just hides it.
     */
    public void showLoading(){ DialogCtrl.showLoading(this, loadingListener); }
    public void hideLoading(){ DialogCtrl.hideLoading(); }

	// Listener's
    OnClickListener checkoutClickListener = new OnClickListener() { @Override
		public void onClick(View v) { ActivityCtrl.startCheckout(mActivity); }};

	/**
	 * Uses the row index tag to pick the item and passes its product code and the "Cart" tracking
	 * page to the removal dialog.
	 */
	OnClickListener removeClickListener = new OnClickListener() { @Override
		public void onClick(View v)
		{
			int i = (Integer)v.getTag();
			BasketItem basketItem = products.get(i);
			DialogCtrl.showRemoveFromCart(mActivity, updateListener, basketItem.ISISProductCode, SHOP_TRACKING_PAGE);
		}};
	
	/**
	 * Counts the spinner callbacks ignored since the rows were built.
	 */
	int initSpinners;
	/**
	 * Number of callbacks to ignore, one per row.
	 */
	int totalSpinners;
	/**
	 * The first totalSpinners selection callbacks only increment initSpinners. With three rows,
	 * callbacks one to three are skipped and the fourth opens the update dialog.
	 */
	OnItemSelectedListener quantitySelectedListener	= new OnItemSelectedListener(){
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			if(initSpinners >= totalSpinners)
			{
				int i = (Integer)parent.getTag();
				BasketItem product = products.get(i);
				// Spinner positions start at 0, so position 0 means quantity 1.
				product.Quantity = position+1;
				DialogCtrl.showUpdateProduct(mActivity, product, updateListener);
			}
			else initSpinners++;
		}
		public void onNothingSelected(AdapterView<?> parent)
		{}
		};

	/**
	 * Posting to the main looper lets these callbacks show dialogs or reload from whatever thread
	 * calls them. Completion ignores the success flag and reloads the cart once the notification
	 * has had time to show.
	 */
	OnUpdateListener updateListener = new OnUpdateListener(){ @Override
		public void onUpdateRequired()
		{
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() { @Override
				public void run() { DialogCtrl.showError(Tab3Activity.this); }});
		}
		@Override
		public void onUpdateError(String message)
		{
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() { @Override
				public void run() { DialogCtrl.showError(Tab3Activity.this); }});
		}
		@Override
		public void onUpdateCompleted(boolean success)
		{
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() { @Override
				public void run() { DialogCtrl.hideLoading(); init(); }}, DialogCtrl.NOTIFICATION_VISIBLE_MILLIS + 100);
		}};

	@Override
	public void onUpdateRequired()
	{
		// Do nothing
	}

	@Override
	public void onUpdateCompleted(boolean success)
	{
		// On success the cart is redrawn from the products already held, without a new fetch.
		hideLoading();

		if(success) initData(products);
	}

	@Override
	public void onUpdateError(String message)
	{
		hideLoading();
	}
}
