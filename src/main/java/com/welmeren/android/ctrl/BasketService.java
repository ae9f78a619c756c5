/*
 * Lazily created singleton that keeps the current server basket id and talks to the basket and
 * product endpoints through Ion, filling the id into URL templates from Startup. Every request
 * blocks on get(), so these methods should be called off the main thread. addToBasket creates or
 * reuses a basket and stores the id the server returns, and the remove, update and get calls then
 * target that id. cleanBasket clears cookies and resets the id to "0", the value used here for no
 * basket.
 */
package com.welmeren.android.ctrl;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.koushikdutta.ion.Ion;
import com.welmeren.android.event.OnUpdateListener;
import com.welmeren.android.model.Basket;
import com.welmeren.android.model.Basket.AddToBasket.AddToBasketReceiveModel;
import com.welmeren.android.model.Basket.AddToBasket.AddToBasketSendModel;
import com.welmeren.android.model.Basket.GetBasket.BasketItem;
import com.welmeren.android.model.Basket.GetBasket.GetBasketReceiveModel;
import com.welmeren.android.model.Basket.RemoveProduct.RemoveBasketReceiveModel;
import com.welmeren.android.model.Basket.RemoveProduct.RemoveBasketSendModel;
import com.welmeren.android.model.Basket.UpdateBasket.UpdateBasketModel;
import com.welmeren.android.model.FullProduct;
import com.welmeren.android.model.Startup;

public class BasketService {

    /**
     * Created on the first getInstance call with that call's context; later calls ignore their
     * context.
     */
    private static BasketService instance = null;

    private static final String FILENAME = "Basket_Id";
    private static final String LOGTAG = BasketService.class.getSimpleName();
    /**
     * Holds "0" when there is no usable basket, otherwise the id string from the server.
     */
    public String BasketId;
    public Basket.GetBasket.GetBasketReceiveModel Basket;

    private BasketService(Context context) {
        getSystemBasket(context);
    }

    public static BasketService getInstance(Context context) {
        if (instance == null) {
            instance = new BasketService(context);
        }

        return instance;
    }

    private void getSystemBasket(Context context) {
        Log.d(LOGTAG, "System stored BasketId = " + BasketId);

        // The strings "null" and "0" count as a missing id, so no request is made for them.
        if(BasketId != null && !BasketId.equals("null") && !BasketId.equals("0")) {
            try {

                Basket = Ion.getDefault(context).build(context).load(String.format(Startup.getBasketUrl(), BasketId))
                        .as(GetBasketReceiveModel.class).get();

                // basket has expired or non-existent
                if(!Basket.BasketExists) {
                    // A basket the server reports as gone is dropped by resetting the id, so later
                    // calls use "0" as when there is no basket.
                    BasketId = "0";
                }
            } catch (Exception e) {
                Log.e(LOGTAG, "Failed to contact basket");
                e.printStackTrace();
            }
        } else {
            BasketId = "0";
        }
    }

    public AddToBasketReceiveModel addToBasket(Context context, String IsisStyleCode, FullProduct.Variants variant, int quantity, boolean replacement, String replacementCode) {
        AddToBasketSendModel sendModel = new AddToBasketSendModel();
        sendModel.BasketId = BasketId;

        sendModel.IsisStyleCode = IsisStyleCode;

        if(variant != null) {
            // Each variant field joins the code and the ISIS id with "~", for example "RED~12".
            // Without a variant, both fields are empty strings.
            sendModel.FullVariantCodeOne = variant.Variant1Code + "~" + variant.ISISVariant1Id;
            sendModel.FullVariantCodeTwo = variant.Variant2Code + "~" + variant.ISISVariant2Id;
        } else {
            sendModel.FullVariantCodeOne = "";
            sendModel.FullVariantCodeTwo = "";
        }

        // Fixed defaults: no personalisation, and the item is flagged as not yet added.
        sendModel.PersonalisationText = "";
        sendModel.MaxNumberOfColumns = "";
        sendModel.MaxNumberOfRows = "";
        sendModel.IsPersonalised = "false";
        sendModel.Quantity = Integer.toString(quantity);
        sendModel.HasAdded = "false";
        sendModel.Message = "";

        sendModel.ProductReplacementPlanIsSelected = Boolean.toString(replacement);
        sendModel.ProductReplacementPlanIsisStyleCode = replacementCode;

        String url;
        // A null or "0" id goes into the URL as "0"; any other id is used as it is.
        if(BasketId == null || BasketId.equals("0")) {
            url = String.format(Startup.getBasketUrl(), "0");
        } else {
            url = String.format(Startup.getBasketUrl(), BasketId);
        }

        AddToBasketReceiveModel model;
        try {
            Gson gson = new Gson();
            model = Ion.getDefault(context).build(context).load("POST", url)
                    .setTimeout(40000) // Timeout of 40 seconds
                    .setJsonObjectBody(new JsonParser().parse(gson.toJson(sendModel)).getAsJsonObject())
                    .as(AddToBasketReceiveModel.class).get();
            // Stores the id the server returns, so later calls target the same basket. On failure
            // the old id is kept and null is returned.
            BasketId = Integer.toString(model.BasketId);
        } catch (Exception e) {
            e.printStackTrace();
            model = null;
        }

        return model;
    }

    /**
     * Shorthand without a replacement plan: it sends false and an empty replacement code.
     */
    public AddToBasketReceiveModel addToBasket(Context context, String isisStyleCode, FullProduct.Variants selectedVariant, int quantity) {
        AddToBasketReceiveModel model;
        try {
            model = addToBasket(context, isisStyleCode, selectedVariant, quantity, false, "");
        } catch (Exception e) {
            model = null;
        }

        return model;
    }


    public void removeFromBasket(Context context, String ProductCode, OnUpdateListener updateListener) {
        RemoveBasketSendModel send = new RemoveBasketSendModel();

        send.IsisProductCode = ProductCode;

        try {
            Gson gson = new Gson();
            // The product code is sent in a JSON body on a DELETE request to the basket URL.
            RemoveBasketReceiveModel receive = Ion.getDefault(context).build(context).load("DELETE", String.format(Startup.getBasketUrl(), BasketId))
                    .setJsonObjectBody(new JsonParser().parse(gson.toJson(send)).getAsJsonObject())
                    .as(RemoveBasketReceiveModel.class).get();
            if(updateListener != null) {
                // The listener gets the server's success flag. A failure to reach the server is
                // reported through onUpdateError instead.
                updateListener.onUpdateCompleted(receive.Success);
            }
        } catch (Exception e) {
            Log.e(LOGTAG, "Failed to remove item from basket");
            e.printStackTrace();
            if(updateListener != null) {
                updateListener.onUpdateError("Failed to remove item from basket");
            }
        }
    }

    public GetBasketReceiveModel getBasket(Context context) {
        GetBasketReceiveModel model;
        try {
            Log.d(LOGTAG, "Get basket: " + BasketId);
            Log.d(LOGTAG, "Get basket url: " + String.format(Startup.getBasketUrl(), BasketId));
            // Returns null on any failure, so callers must check the result before using it.
            model = Ion.getDefault(context).build(context).load(String.format(Startup.getBasketUrl(), BasketId))
                    .as(GetBasketReceiveModel.class).get();
        } catch (Exception e) {
            model = null;
            Log.e(LOGTAG, "Failed to get basket");
            e.printStackTrace();
        }

        return model;
    }

    public FullProduct getProductDetails(Context context, String productId) {
        FullProduct product;
        try {
            Log.d(LOGTAG, "Product url: " + String.format(Startup.getProductUrl(), productId));

            // Follows the same pattern with the product URL template: the parsed product, or null
            // on failure.
            product = Ion.getDefault(context).build(context).load(String.format(Startup.getProductUrl(), productId))
                    .as(FullProduct.class).get();
        } catch (Exception e) {
            product = null;
            Log.e(LOGTAG, "Failed to get product details");
            e.printStackTrace();
        }

        return product;
    }

    public void updateBasket(Context context, BasketItem product, String quantity, OnUpdateListener updateListener) {
        UpdateBasketModel send = new UpdateBasketModel();
        Log.d(LOGTAG, "UpdateQuery: ISISProductCode - " + product.ISISProductCode + " StyleId - " + product.StyleId + " Quantity - " + quantity);

        send.Success = "";
        send.UpdateISISProductCode = product.ISISProductCode;
        // StyleId is sent as a string, and the quantity is passed through as given.
        send.UpdateStyleId = String.valueOf(product.StyleId);
        send.UpdateQuantity = quantity;


        try {
            Log.d(LOGTAG, "Update url: " + String.format(Startup.getBasketUrl(), BasketId));
            Gson gson = new Gson();

            // The response replaces send, so send.Success then holds the server's reply. That
            // reply is parsed with Boolean.valueOf, where only "true", ignoring case, counts as
            // success.
            send = Ion.getDefault(context).build(context).load("PUT", String.format(Startup.getBasketUrl(), BasketId))
                    .setJsonObjectBody(new JsonParser().parse(gson.toJson(send)).getAsJsonObject())
                    .as(UpdateBasketModel.class).get();
            if(updateListener != null) {
                updateListener.onUpdateCompleted(Boolean.valueOf(send.Success));
            }
        } catch (Exception e) {
            Log.e(LOGTAG, "Failed to upload basket");
            e.printStackTrace();
            if(updateListener != null) {
                updateListener.onUpdateError("Failed to upload basket");
            }
        }

        // After an exception, send is still the request model, so this logs the empty string set
        // above.
        Log.d(LOGTAG, "Success for update: " + send.Success);
    }

    public void cleanBasket(Context context) {
        clearCookies(context);
        // The id is reset after the cookies are cleared. With "0" set, getSystemBasket makes no
        // request and keeps "0".
        BasketId = "0";
        getSystemBasket(context);
    }

    private void clearCookies(Context context) {
        // Drop WebView and Ion cookies so a new basket starts with a fresh session
        if(context != null) {
            CookieManager cookieManager = CookieManager.getInstance();
            // Syncing before and after the removal writes pending cookie changes to storage.
            CookieSyncManager.getInstance().sync();

            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();

            CookieSyncManager.getInstance().sync();

            // Cookies are accepted again so the next session can set new ones.
            cookieManager.setAcceptCookie(true);

            // Ion keeps a cookie store separate from WebView's CookieManager, which is why it
            // needs its own clear call.
            Ion.getDefault(context).getCookieMiddleware().clear();
        } else {
            Log.e(LOGTAG, "Context is null !!!");
        }
    }

}
