/*
 * Runs the in-app shop screen: it connects a Google Play BillingClient, shows two linked icon
 * selectors and a button to buy ad removal, and works out which items are still for sale.
 * checkOnline gets that list from the serialized SPItemBuy preference when there is no user id or
 * no network. Otherwise it gets it from the GetItemBuy.php reply, stores it, and asks Play for
 * those SKUs' prices to write into item descriptions and the button label. Every purchase the
 * billing client reports goes through handlePurchase, which posts it to SaveItemBuy.php. The
 * callbacks share sel1, sel2, pref, buyAds and mBillingClient, so onCreate must set all of them
 * before checkOnline runs.
 */
package com.gf.major.push;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.gf.major.push.Shop.IconItem;
import com.gf.major.push.Shop.IconSelector;
import com.gf.major.push.Utility.Constants;
import com.gf.major.push.Utility.DataStore;
import com.gf.major.push.Utility.Functions;
import com.gf.major.push.Utility.ObjectSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopActivity extends AppCompatActivity {

    /**
     * Holds this activity so the anonymous listeners can pass it as Context or Activity without a
     * qualified this.
     */
    private ShopActivity shopActivity;
    /**
     * First selector; its icon list is the one scanned for names, prices and for-sale flags in
     * checkOnline, and it is the one built with saving on the server enabled.
     */
    private IconSelector sel1;
    private IconSelector sel2;
    private SharedPreferences pref;
    /**
     * Built in onCreate before any server call; the GetItemBuy callback reaches it through
     * getBillingClient to look up prices.
     */
    private BillingClient mBillingClient;
    /**
     * Remove-ads button; hidden once ad removal is known to be owned, and its label gets the Play
     * price appended.
     */
    private Button buyAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shopActivity = this;

        // Initialise the Google Play BillingClient
        mBillingClient = BillingClient.newBuilder(this).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        Log.e("SISTMNO ACQUISTI","1");
                        handlePurchase(purchase,true);
                    }
                }
            }

        }).build();

        // The connection is asynchronous, so onBillingSetupFinished may arrive before or after
        // checkOnline has started its own request.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int i) {

                if (i == BillingClient.BillingResponse.OK) {
                    // Purchases already owned are read from the Play cache and each is posted to
                    // the server with flag false, so none of them reloads the activity; each call
                    // opens its own progress dialog.
                    Purchase.PurchasesResult purchases= mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    for (int j=0;j<purchases.getPurchasesList().size();j++){
                        handlePurchase(purchases.getPurchasesList().get(j),false);
                    }

                    Log.e("BILLINGSETUP",
                            "onBillingSetupFinished() response: " + i);
                } else {
                    Log.e("BILLINGSETUP","onBillingSetupFinished() error code: " + i);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // No reconnect is attempted here; a dropped connection is only logged.
                Log.e("BILLINGSETUP","ERRORE");
            }
        });

        IconSelector.initIconItems(this);
        setContentView(R.layout.activity_shop);
        setupActionBar();

        buyAds=findViewById(R.id.remove_ads_btn);
        buyAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts the Play purchase for the fixed remove_ads SKU; the outcome arrives
                // through the PurchasesUpdatedListener above, not in this handler.
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSku("remove_ads")
                        .setType(BillingClient.SkuType.INAPP)
                        .build();
                shopActivity.getBillingClient().launchBillingFlow(shopActivity, flowParams);
            }
        });






        pref = PreferenceManager
                .getDefaultSharedPreferences(this);

        // sel1 gets an Option that saves its choice on the server and stores under SPSymbolP1Key;
        // sel2 gets no option and SPSymbolP2Key. Each is then handed the other through setOther.
        sel1=new IconSelector(
                this,
                new IconSelector.Option().setSaveOnServer(true),
                pref,
                findViewById(R.id.item_description_one),
                findViewById(R.id.item_picker_one),
                Constants.SPSymbolP1Key);
        sel2=new IconSelector(
                this,
                null,
                pref,
                findViewById(R.id.item_description_two),
                findViewById(R.id.item_picker_two),
                Constants.SPSymbolP2Key);
        sel1.setOther(sel2);
        sel2.setOther(sel1);
        // Must stay last: it reads sel1, sel2, pref and buyAds, and its server path uses the
        // billing client built above.
        checkOnline();


    }

    /**
     * Flags which icon items are for sale and, when online, shows their prices. With no user id or
     * no network it uses only the stored list and no prices are fetched; otherwise it shows a
     * progress dialog and finishes the work in the network and billing callbacks.
     */
    public void checkOnline(){
/* Verifico se c'è connessione. In caso contrario, uso gli acquisti salvati in locale */
        if  (((DataStore) getApplicationContext()).getIdUser()==null|| !Functions.isNetworkAvailable(this)){
             // The names saved by the server path under SPItemBuy are flagged for sale; the four
             // player_ names are skipped so they are never flagged. With stored [X] and sel1 items
             // X and Y, only X is flagged.
             ArrayList<String> listItem= Functions.getSharedPrefArrayList(pref, "SPItemBuy");

            for (IconItem item : sel1.getIconItems()) {
                if(item.getName().equals("player_triang") || item.getName().equals("player_cross")
                        ||item.getName().equals("player_square") ||item.getName().equals("player_circ")){
                    continue;
                }else {
                    if(listItem.contains(item.getName()))
                        item.setToBuy(true);
                }
            }

        // In this path the ad button's visibility depends only on what Functions.adsInSharedPref
        // reports from the preferences.
        if(Functions.adsInSharedPref(pref))
            buyAds.setVisibility(View.GONE);
        }else{
             // The dialog is dismissed on every ending below: after the price callback, on an
             // unsuccessful status, on IO or JSON errors, and in onError.
             final ProgressDialog pd=Functions.showIndeterminateProgressDialog(shopActivity,getResources().getString(R.string.gamelist_activity_loading));

/* Prova a fare POST al server.*/
        AndroidNetworking.post(Constants.SERVER_PATH + "/GetItemBuy.php")
                .addBodyParameter("idUser",((DataStore) getApplicationContext()).getIdUser())
                .setPriority(Priority.MEDIUM).build()
                .getAsOkHttpResponse(new OkHttpResponseListener() {
                    @Override
                    public void onResponse(Response response) {
                        try {
                            if(response.isSuccessful()) {
                                String res=response.body().string();
                                // The reply must be a JSON object with an items array of objects
                                // holding Item and Buy, plus a pedina name; a missing key throws
                                // JSONException, which is logged and ends the load.
                                final JSONObject jRes =new JSONObject(res);
                                final ArrayList<String> listItemBuy=new ArrayList<>();
                                JSONArray items = jRes.getJSONArray("items");
                                for (int i = 0; i < items.length(); i++) {
                                    JSONObject jObject = items.getJSONObject(i);
                                    // An entry whose Buy is null is treated as still for sale. Its
                                    // Item is kept if it matches a sel1 item other than the four
                                    // player_ names, or if it is remove_ads. With items
                                    // [{Item:A,Buy:null},{Item:B,Buy:1}] and A in sel1, the list
                                    // is [A].
                                    if(jObject.isNull("Buy")){
                                        for (IconItem item : sel1.getIconItems()) {
                                            if(item.getName().equals(jObject.getString("Item"))){
                                                if(item.getName().equals("player_triang") || item.getName().equals("player_cross")
                                                        ||item.getName().equals("player_square") ||item.getName().equals("player_circ")){
                                                    continue;
                                                }else {
                                                    listItemBuy.add(jObject.getString("Item"));
                                                }
                                            }
                                        }

                                        if(jObject.getString("Item").equals("remove_ads"))
                                            listItemBuy.add("remove_ads");

                                    }
                                }

                                SharedPreferences.Editor edit = pref.edit();
                                try {
                                    // The copy without remove_ads is what gets persisted, so
                                    // SPItemBuy holds icon names only, while the full list,
                                    // remove_ads included, still drives the price lookup. A
                                    // serialization failure only skips writing SPItemBuy; apply
                                    // still runs.
                                    ArrayList<String> itemsNoAds = (ArrayList<String>) listItemBuy.clone();

                                    itemsNoAds.remove("remove_ads");

                                    edit.putString("SPItemBuy", ObjectSerializer.serialize(itemsNoAds));
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                                edit.apply();
                                // Prices are requested only for the for-sale names, so owned items
                                // get no price appended.
                                SkuDetailsParams skuDetailsParam =SkuDetailsParams.newBuilder().setSkusList(listItemBuy).setType(BillingClient.SkuType.INAPP).build();

                                shopActivity.getBillingClient().querySkuDetailsAsync(skuDetailsParam,
                                        new SkuDetailsResponseListener() {
                                            @Override
                                            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                                                // For each returned SKU the Play price is appended
                                                // to the matching sel1 description, giving "Name -
                                                // price", and for remove_ads also to the button
                                                // label.
                                                if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                                                    for (SkuDetails skuDetails : skuDetailsList) {
                                                        String sku = skuDetails.getSku();
                                                        String price = skuDetails.getPrice();
                                                         synchronized (this) {
                                                             for (IconItem item : sel1.getIconItems()) {
                                                                 if (item.getName().equals(sku)) {
                                                                     item.setDescription(item.getDescription() + " - " + price);
                                                                     Log.e("SHOP", "CAR"+item.getDescription()+" - "+price);
                                                                 }
                                                             }
                                                         }
                                                        if(sku.equals("remove_ads")) {
                                                            buyAds.setText(buyAds.getText()+" - "+price);
                                                            buyAds.postInvalidate();

                                                        }


                                                    }
                                                }
                                                // Runs even when the price query failed, so flags
                                                // and scroll position are still applied. The
                                                // server's pedina name becomes an index, and the
                                                // infinite scroller jumps to the closest copy of
                                                // that index.
                                                try {
                                                    int position = sel1.nameToIndex(jRes.getString("pedina"));
                                                    sel1.getIconScroller().scrollToPosition(sel1.getInfiniteAdapter().getClosestPosition(position));
                                                    JSONArray items = jRes.getJSONArray("items");
                                                    for (int i = 0; i < items.length(); i++) {
                                                        JSONObject jObject = items.getJSONObject(i);
                                                        // Second pass over the same items. A null Buy sets
                                                        // the item's for-sale flag, except for the player_
                                                        // names. A non-null Buy on remove_ads hides the
                                                        // button and stores remove_ads under SPAdsBuy.
                                                        if (jObject.isNull("Buy")) {
                                                            for (IconItem item : sel1.getIconItems()) {
                                                                if (item.getName().equals(jObject.getString("Item"))) {
                                                                    if (item.getName().equals("player_triang") || item.getName().equals("player_cross")
                                                                            || item.getName().equals("player_square") || item.getName().equals("player_circ")) {
                                                                        continue;
                                                                    } else {
                                                                        item.setToBuy(true);
                                                                    }
                                                                }
                                                            }

                                                            jObject.getString("Item").equals("remove_ads");
                                                        } else {
                                                            if (jObject.getString("Item").equals("remove_ads")) {
                                                                buyAds.setVisibility(View.GONE);

                                                                SharedPreferences.Editor edit = pref.edit();
                                                                edit.putString("SPAdsBuy", "remove_ads");
                                                                edit.apply();

                                                            }
                                                        }
                                                    }

                                                    // Both selectors are redrawn so the new flags and
                                                    // descriptions appear.
                                                    sel1.refreshAllImageView();
                                                    sel2.refreshAllImageView();
                                                    if (pd.isShowing())
                                                        pd.dismiss();

                                                } catch (JSONException e) {
                                                    Log.e("POSTERR", "JSON =" + e.getMessage());
                                                    if (pd.isShowing())
                                                        pd.dismiss();
                                                }
                                            }
                                        });
                            }

                            else {
                                // A non-2xx reply is logged and its body closed unread; the shop
                                // keeps the state onCreate built, with no items flagged.
                                Log.e("POSTERR",response.toString());
                                response.close();
                                if(pd.isShowing())
                                    pd.dismiss();

                            }
                        }catch (IOException ioe) {
                            Log.e("POSTERR", "IO =" + ioe.getMessage());
                            if(pd.isShowing())
                                pd.dismiss();
                        }catch (JSONException e) {
                            Log.e("POSTERR", "JSON =" + e.getMessage());
                            if(pd.isShowing())
                                pd.dismiss();

                        }
                    }
                    @Override
                    public void onError(ANError anError) {

                        // After a network failure the user can only leave: confirming the dialog
                        // starts MainActivity with CLEAR_TOP and finishes this activity.
                        pd.dismiss();
                        Log.e("POSTERR",String.valueOf(anError.getResponse()));
                        Functions.showDialog(shopActivity, shopActivity.getResources().getString(R.string.error_connection_TITLE),
                                shopActivity.getResources().getString(R.string.error_connection), -1, android.R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent i= new Intent(shopActivity.getApplicationContext(), MainActivity.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        shopActivity.startActivity(i);
                                        shopActivity.finish();
                                    }
                                }, -1, null);

                    }
                });
        }
    }



    /**
     * Reports one purchase to the server with the user id, SKU, package name and token, under a
     * progress dialog. flagFromPur is true for purchases from the purchase listener and false for
     * those found on connection; only true reloads the shop after the server answers SALVATO.
     */
    private void handlePurchase(Purchase purchase,boolean flagFromPur) {

            final boolean flag=flagFromPur;

        final ProgressDialog pd=Functions.showIndeterminateProgressDialog(shopActivity,shopActivity.getResources().getString(R.string.gamelist_activity_loading));

/* Prova a fare POST al server.*/
        AndroidNetworking.post(Constants.SERVER_PATH + "/SaveItemBuy.php")
                .addBodyParameter("idUser",((DataStore) shopActivity.getApplicationContext()).getIdUser())
                .addBodyParameter("productId",purchase.getSku())
                .addBodyParameter("packageName",purchase.getPackageName())
                .addBodyParameter("token",purchase.getPurchaseToken())
                .setPriority(Priority.MEDIUM).build()
                .getAsOkHttpResponse(new OkHttpResponseListener() {
                    @Override
                    public void onResponse(Response response) {
                        try {
                            if(response.isSuccessful()) {
                                String res=response.body().string();
                                // Any body other than exactly SALVATO shows an error dialog that
                                // includes the user id and reloads the shop when confirmed.
                                if(res.equals("SALVATO")){

                                    if(pd.isShowing())
                                        pd.dismiss();

                                    if(flag)
                                        Functions.reloadActivity(shopActivity,new Intent(shopActivity, ShopActivity.class));
                                }else{
                                    Functions.showDialog(shopActivity, shopActivity.getResources().getString(R.string.error_shopping_TITLE),
                                            shopActivity.getResources().getString(R.string.error_shopping)+((DataStore) shopActivity.getApplicationContext()).getIdUser(), -1, android.R.string.yes,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    Functions.reloadActivity(shopActivity,new Intent(shopActivity, ShopActivity.class));
                                                }
                                            }, -1, null);
                                }
                            }

                            else {
                                Log.e("POSTERR",response.toString());
                                response.close();
                            }
                        }catch (IOException ioe) {
                            Log.e("POSTERR", "IO =" + ioe.getMessage());
                        }finally {
                            if(pd.isShowing())
                                pd.dismiss();
                        }
                    }
                    @Override
                    public void onError(ANError anError) {

                        pd.dismiss();
                        Log.e("POSTERR",String.valueOf(anError.getResponse()));
                        Functions.showDialog(shopActivity, shopActivity.getResources().getString(R.string.error_connection_TITLE),
                                shopActivity.getResources().getString(R.string.error_connection), -1, android.R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent i= new Intent(shopActivity.getApplicationContext(), MainActivity.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        shopActivity.startActivity(i);
                                        shopActivity.finish();
                                    }
                                }, -1, null);

                    }
                });
    }

    /**
     * Lets the anonymous listeners in checkOnline reach the client built in onCreate; it is null
     * before onCreate runs.
     */
    public BillingClient getBillingClient(){
        return mBillingClient;
    }

    /**
     * Set up the {@link android.app.ActionBar}.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
    /**
     * The action-bar Up button just finishes this activity rather than starting a parent.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // This ID represents the Home or Up button.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The activity's base context comes from Functions.getLocaleContext, so resources such as the
     * strings used here are read through it.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Functions.getLocaleContext(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is set on every resume rather than once in onCreate.
        setTitle(R.string.title_activity_shop);

    }


}
