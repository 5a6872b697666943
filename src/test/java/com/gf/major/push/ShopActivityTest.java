package com.gf.major.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gf.major.push.Shop.IconItem;
import com.gf.major.push.Shop.IconSelector;
import com.gf.major.push.Utility.ObjectSerializer;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

    @Before
    public void startServer() throws Exception {
        Robo.server();
    }

    /**
     * Looks an icon up by name in the shared icon list; an unknown name fails the test with that
     * name as the message.
     */
    private static IconItem item(String name) {
        for (IconItem item : IconSelector.getIconItems()) if (item.getName().equals(name)) return item;
        throw new AssertionError(name);
    }

    /** Scrolls a picker to the icon, as a swipe that ends on it does, and returns its position. */
    private static int scrollTo(ShopActivity shop, int pickerId, String name) {
        DiscreteScrollView picker = shop.findViewById(pickerId);
        // The adapter repeats the icons without end, so the icon's own index is not an adapter
        // position; it is turned into the nearest position that shows that icon.
        int position = ((InfiniteScrollAdapter<?>) picker.getAdapter()).getClosestPosition(item(name).getIndex());
        picker.scrollToPosition(position);
        Robo.idleUntilLoaded();
        return position;
    }

    private static void tap(ShopActivity shop, int pickerId, String name) {
        // A view holder exists only for a laid-out position, so the picker is scrolled first and
        // the holder is looked up afterwards.
        int position = scrollTo(shop, pickerId, name);
        RecyclerView.ViewHolder holder = ((DiscreteScrollView) shop.findViewById(pickerId)).findViewHolderForAdapterPosition(position);
        holder.itemView.findViewById(R.id.image).performClick();
        Robo.idle();
    }

    private static ShopActivity open(Intent intent) {
        // setup() takes the shop through create, start and resume; the wait then lets its loading
        // replies arrive before the test reads it.
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
        Robo.idleUntilLoaded();
        return shop;
    }

    @Test
    public void chosenIconsShowOnTheBoardAndABoughtIconIsSavedAndOwned() throws Exception {
        MainActivity main = MainActivityTest.launch();
        main.findViewById(R.id.shop_btn_main_activity).performClick();
        Robo.idle();
        // The shop button asks for sign-in first. The for-result record gives the sign-in intent
        // to answer, and the next call drops the same intent from the plain queue. After that, the
        // poll below sees only the screen that sign-in leads to.
        Intent signIn = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        // The sign-in answer leads to HTTP calls on OkHttp's threads, so the started shop is
        // polled for instead of being read at once.
        Robo.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        ShopActivity shop = open(shadowOf(main).getNextStartedActivity());

        assertTrue(item("player_re").isToBuy());
        assertFalse(item("player_square").isToBuy());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(shop);
        // SPItemBuy holds a serialized ArrayList of icon names; here it includes player_re, the
        // icon asserted as marked just above.
        assertTrue(((ArrayList<?>) ObjectSerializer.deserialize(prefs.getString("SPItemBuy", ""))).contains("player_re"));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.remove_ads_btn).getVisibility());

        scrollTo(shop, R.id.item_picker_one, "player_square");
        scrollTo(shop, R.id.item_picker_two, "player_circ");
        assertEquals("player_square", prefs.getString("symbolP1Key", ""));
        assertEquals("player_circ", prefs.getString("symbolP2Key", ""));
        String me = Robo.idUser(shop);
        assertTrue(Robo.post("GetItemBuy", "idUser", me).contains("\"pedina\":\"player_square\""));

        // The billing stub ends every purchase flow as cancelled. So neither the remove-ads tap
        // nor the tap on the marked icon changes the saved symbol, and neither starts a screen.
        shop.findViewById(R.id.remove_ads_btn).performClick();
        tap(shop, R.id.item_picker_one, "player_re");
        assertEquals("player_square", prefs.getString("symbolP1Key", ""));
        assertNull(shadowOf(shop).peekNextStartedActivity());

        // The stub hands this purchase to the shop's listener at once. The shop then finishes and
        // starts a new copy of itself, which the poll waits for.
        shop.getBillingClient().purchaseForTest("player_re");
        Robo.idleUntil(() -> shadowOf(shop).peekNextStartedActivity() != null);
        assertTrue(shop.isFinishing());
        ShopActivity reloaded = open(shadowOf(shop).getNextStartedActivity());
        assertFalse(item("player_re").isToBuy());
        assertTrue(item("player_zombie").isToBuy());
        // Picker one of the reloaded shop still describes player_square, so the choice saved
        // before the purchase outlives the reload.
        assertEquals(item("player_square").getDescription(), ((TextView) reloaded.findViewById(R.id.item_description_one)).getText().toString());

        reloaded.getBillingClient().purchaseForTest("remove_ads");
        Robo.idleUntil(() -> shadowOf(reloaded).peekNextStartedActivity() != null);
        ShopActivity adsRemoved = open(shadowOf(reloaded).getNextStartedActivity());
        assertEquals(View.GONE, adsRemoved.findViewById(R.id.remove_ads_btn).getVisibility());
        // Buying remove_ads hides the button in the reloaded shop and stores the product name
        // under SPAdsBuy.
        assertEquals("remove_ads", prefs.getString("SPAdsBuy", ""));

        GameLocalActivity game = Robo.startFromMenu(R.id.local_play_btn_main_activity, GameLocalActivity.class).get();
        // getCreatedFromResId gives the resource a drawable was loaded from, which ties each board
        // image to the icon saved in the shop.
        assertEquals(R.drawable.player_square, shadowOf(((ImageView) game.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.player_circ, shadowOf(((ImageView) game.findViewById(R.id.imageView2)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void offlineTheSavedPurchasesMarkTheIconsAndATapAsksForAUser() throws Exception {
        // Purchases are seeded before the shop is built so that it reads them while creating; no
        // server call is made first.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("SPItemBuy", ObjectSerializer.serialize(new ArrayList<>(Arrays.asList("player_zombie", "player_cross"))))
                .putString("SPAdsBuy", "remove_ads").apply();
        ShopActivity shop = open(new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class));
        assertTrue(item("player_zombie").isToBuy());
        assertFalse("the four first icons are never marked", item("player_cross").isToBuy());
        assertEquals(View.GONE, shop.findViewById(R.id.remove_ads_btn).getVisibility());

        scrollTo(shop, R.id.item_picker_one, "player_zombie");
        // The marked icon is not saved as player one's symbol; the key reads player_triang
        // instead.
        assertEquals("player_triang", prefs.getString("symbolP1Key", ""));
        tap(shop, R.id.item_picker_one, "player_zombie");
        // With no user signed in, tapping a marked icon shows the need-user error dialog and not a
        // purchase.
        assertEquals(shop.getString(R.string.error_need_user_TITLE), Robo.dialogTitle());
    }

    @Test
    public void anIconTakenByTheOtherPickerIsSkipped() {
        ShopActivity shop = open(new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class));
        scrollTo(shop, R.id.item_picker_one, "player_square");
        // Picker two is asked for the icon that picker one holds; the asserts show it moves on to
        // player_circ, saves it and shows that icon's description.
        scrollTo(shop, R.id.item_picker_two, "player_square");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(shop);
        assertNotEquals("player_square", prefs.getString("symbolP2Key", ""));
        assertEquals("player_circ", prefs.getString("symbolP2Key", ""));
        assertEquals(item("player_circ").getDescription(), ((TextView) shop.findViewById(R.id.item_description_two)).getText().toString());
    }
}
