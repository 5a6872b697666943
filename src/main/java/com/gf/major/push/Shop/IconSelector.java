/*
 * Drives one horizontal, endlessly looping picker of player icons and stores the chosen icon name
 * in shared preferences under a key given by the caller. The icon list is static and shared, so
 * initIconItems must run before any selector is built. The constructor wraps that list in a
 * ShopAdapter inside an InfiniteScrollAdapter and scrolls to the saved icon. Two selectors can be
 * linked with setOther: when one settles on an owned icon, it marks that icon disabled in the
 * other. The other selector then greys that icon out in its registered image views and scrolls
 * past it. Option decides whether a choice is also posted to the server.
 */
package com.gf.major.push.Shop;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.gf.major.push.R;
import com.gf.major.push.ShopActivity;
import com.gf.major.push.Utility.Constants;
import com.gf.major.push.Utility.DataStore;
import com.gf.major.push.Utility.Functions;
import com.google.android.material.snackbar.Snackbar;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Response;

public class IconSelector implements DiscreteScrollView.OnItemChangedListener {

    /**
     * Each item's index equals its list position; onCurrentItemChanged and the constructor rely on
     * this when mapping between positions and items. Arrays.asList returns a fixed-size list.
     */
    private static List<IconItem> iconItems;

    /**
     * Every card image created by the adapter registers here and none is removed, so refreshes
     * reach recycled views as well.
     */
    private final List<ImageViewShop> imageViews = new ArrayList<>();

    private final SharedPreferences sharedPref;
    private final TextView description;
    private final InfiniteScrollAdapter infiniteAdapter;
    private final String prefKey;
    private final DiscreteScrollView iconScroller;
    /**
     * Icon currently chosen by the linked selector. It is compared by reference, which works
     * because both selectors hold the same static IconItem objects.
     */
    private IconItem disabledItem;
    /**
     * Adapter position of the previous current item, starting at 0; it gives the scroll direction
     * when a disabled icon is skipped.
     */
    private int lastPosition;
    private IconSelector other;
    private Option option;
    private ShopActivity activity;
    private ShopAdapter shopAdapter;

    /**
     * Must be called before any constructor, which hands iconItems to the adapter and searches it
     * in nameToIndex.
     */
    public static void initIconItems(Context context) {
        iconItems = Arrays.asList(
                new IconItem(0, "player_triang", context.getResources().getString(R.string.player_triang)),
                new IconItem(1, "player_cross", context.getResources().getString(R.string.player_cross)),
                new IconItem(2, "player_square", context.getResources().getString(R.string.player_square)),
                new IconItem(3, "player_circ", context.getResources().getString(R.string.player_circ)),
                new IconItem(4, "player_re", context.getResources().getString(R.string.player_re)),
                new IconItem(5, "player_regina", context.getResources().getString(R.string.player_regina)),
                new IconItem(6, "player_principessa", context.getResources().getString(R.string.player_principessa)),
                new IconItem(7, "player_cavaliere", context.getResources().getString(R.string.player_cavaliere)),
                new IconItem(8, "player_scheletro", context.getResources().getString(R.string.player_scheletro)),
                new IconItem(9, "player_zucca", context.getResources().getString(R.string.player_zucca)),
                new IconItem(10, "player_zombie", context.getResources().getString(R.string.player_zombie)),
                new IconItem(11, "player_mummia", context.getResources().getString(R.string.player_mummia)),
                new IconItem(12, "player_ciambella", context.getResources().getString(R.string.player_ciambella)),
                new IconItem(13, "player_cola", context.getResources().getString(R.string.player_cola)),
                new IconItem(14, "player_sushi", context.getResources().getString(R.string.player_sushi)),
                new IconItem(15, "player_birra", context.getResources().getString(R.string.player_birra)),
                new IconItem(16, "player_pizza", context.getResources().getString(R.string.player_pizza)),
                new IconItem(17, "player_carota", context.getResources().getString(R.string.player_carota)),
                new IconItem(18, "player_coniglio", context.getResources().getString(R.string.player_coniglio)),
                new IconItem(19, "player_gatto", context.getResources().getString(R.string.player_gatto)),
                new IconItem(20, "player_cane", context.getResources().getString(R.string.player_cane)),
                new IconItem(21, "player_volpina", context.getResources().getString(R.string.player_volpina)),
                new IconItem(22, "player_leoncino", context.getResources().getString(R.string.player_leoncino)),
                new IconItem(23, "player_tigrotto", context.getResources().getString(R.string.player_tigrotto)));
    }

    public IconSelector(ShopActivity activity, Option option, SharedPreferences sharedPref, TextView description, final DiscreteScrollView iconScroller, String prefKey) {
        this.activity = activity;
        this.option = option == null ? new Option() : option;
        this.description = description;
        this.iconScroller = iconScroller;
        this.sharedPref = sharedPref;
        this.prefKey = prefKey;

        iconScroller.setOrientation(DSVOrientation.HORIZONTAL);
        iconScroller.addOnItemChangedListener(this);
        iconScroller.setItemTransitionTimeMillis(150);
        iconScroller.setItemTransformer(new ScaleTransformer.Builder()
                .setMinScale(0.6f)
                .build());

        iconScroller.setSlideOnFling(true);

        shopAdapter = new ShopAdapter(iconItems, this, this.activity);
        infiniteAdapter = InfiniteScrollAdapter.wrap(shopAdapter);

        iconScroller.setAdapter(infiniteAdapter);

        // A saved name that is missing or unknown maps to index 0, so the first icon is shown.
        // getClosestPosition turns the real index into a position in the looping adapter.
        iconScroller.scrollToPosition(infiniteAdapter.getClosestPosition(nameToIndex(Functions.getIconName(sharedPref, prefKey))));
    }

    public AppCompatActivity getActivity() {
        return activity;
    }

    public DiscreteScrollView getIconScroller() {
        return iconScroller;
    }

    /**
     * Linear search over the shared list; it returns 0 when no name matches, including for null.
     */
    public int nameToIndex(String name) {
        for (IconItem i: iconItems) {
            if (i.getName().equals(name))
                return i.getIndex();
        }
        return 0;
    }

    @Override
    public void onCurrentItemChanged(RecyclerView.ViewHolder viewHolder, int adapterPosition) {
        // Positions in the looping adapter repeat the list endlessly; getRealPosition folds them
        // back into 0..size-1.
        int realPosition = infiniteAdapter.getRealPosition(adapterPosition);
        IconItem item = iconItems.get(realPosition);

        description.setText(item.getDescription());

        Log.e("SHOP", "SHOW" + item.getDescription());

        // Disabled items are skipped. Items still to buy only show their description and are
        // neither saved nor passed to the other selector.
        if (item == disabledItem) {
            // The icon is taken by the other selector: skip past it in the scroll direction
            Snackbar.make(iconScroller, item.getDescription() + " " + activity.getResources().getString(R.string.error_selected),
                    Snackbar.LENGTH_SHORT).show();
            // Example: moving from 1005 to a disabled 1004 is a leftward move, so scrolling
            // continues to 1003; a rightward move goes to adapterPosition + 1. Reaching the new
            // position fires this listener again.
            if (lastPosition > adapterPosition)
                iconScroller.smoothScrollToPosition(adapterPosition -1);
            else
                iconScroller.smoothScrollToPosition(adapterPosition +1);
        }
        else if (!item.isToBuy()) {
            // Saved locally first, whatever the outcome of the server call below.
            sharedPref.edit().putString(prefKey, item.getName()).apply();

            if (option.getSaveOnServer()) {
                // The dialog is dismissed on both response and error, and the local preference
                // stays set in either case.
                final ProgressDialog progressDialog = Functions.showIndeterminateProgressDialog(activity, activity.getResources().getString(R.string.gamelist_activity_loading));

                AndroidNetworking.post(Constants.SERVER_PATH + "/UserSavePedina.php")
                        .addBodyParameter("idUser", ((DataStore) activity.getApplicationContext()).getIdUser())
                        .addBodyParameter("pedina", item.getName())
                        .setPriority(Priority.MEDIUM)
                        .build()
                        .getAsOkHttpResponse(new OkHttpResponseListener() {
                            @Override
                            public void onResponse(Response response) {
                                progressDialog.dismiss();
                                response.isSuccessful();
                                response.close();
                            }

                            @Override
                            public void onError(ANError anError) {
                                progressDialog.dismiss();
                                Log.e("POSTERR", String.valueOf(anError.getResponse()));
                            }
                        });
            }

            if (other != null) {
                // Only an owned, enabled choice reaches the other selector; skipping an icon or
                // landing on an unbought one leaves the other selector's disabled item unchanged.
                other.disableIconItem(item);
            }
        }

        // Updated in every branch, including after a skip, so the next comparison uses this
        // position.
        lastPosition = adapterPosition;
    }

    /**
     * Linking works in one direction only; each selector must be given the other before they
     * exclude each other's choice.
     */
    public void setOther(IconSelector other) {
        this.other = other;
    }

    /**
     * Runs the animated refresh on every registered view.
     */
    private void disableIconItem(IconItem iconItem) {
        disabledItem = iconItem;
        for (ImageViewShop i: imageViews) {
            i.refresh(disabledItem);
        }
    }

    void addImageView(ImageViewShop iv) {
        imageViews.add(iv);
    }

    /**
     * Reapplies the current disabled item. Each view also checks isToBuy, so this picks up changed
     * purchase flags too.
     */
    public void refreshAllImageView() {
        for (ImageViewShop i: imageViews) {
            i.refresh(disabledItem);
        }
    }

    public InfiniteScrollAdapter getInfiniteAdapter() {
        return infiniteAdapter;
    }

    public static List<IconItem> getIconItems() {
        return iconItems;
    }

    IconItem getDisabledItem() {
        return disabledItem;
    }

    /**
     * Builder-style settings: saveOnServer defaults to false, and the setter returns this for
     * chaining.
     */
    public static class Option {

        private Boolean saveOnServer = false;

        public Boolean getSaveOnServer() {
            return saveOnServer;
        }

        public Option setSaveOnServer(Boolean saveOnServer) {
            this.saveOnServer = saveOnServer;
            return this;
        }
    }
}
