/*
 * Supplies the icon cards for a selector's scroller and handles taps on them. Each created image
 * view is registered with the selector so later disable changes reach it, and binding applies the
 * selector's current disabled item. A tap scrolls to the card. A user without an id is then sent
 * back to MainActivity, and for an icon not yet bought an in-app purchase starts, with the icon
 * name as its SKU.
 */
package com.gf.major.push.Shop;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.bumptech.glide.Glide;
import com.gf.major.push.MainActivity;
import com.gf.major.push.R;
import com.gf.major.push.ShopActivity;
import com.gf.major.push.Utility.DataStore;
import com.gf.major.push.Utility.Functions;

import java.util.List;

public class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.ViewHolder> {

    private final List<IconItem> iconItems;
    private final IconSelector selector;

    /**
     * Set on attach; onClick scrolls it, so taps assume the adapter is attached.
     */
    private RecyclerView parentRecycler;
    private ShopActivity shopActivity;

    ShopAdapter(List<IconItem> iconItems, IconSelector selector, ShopActivity shopActivity) {
        this.iconItems = iconItems;
        this.selector = selector;
        this.shopActivity = shopActivity;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.parentRecycler = recyclerView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_card, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // Registration happens once per created holder, not on every bind.
        selector.addImageView(holder.imageView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The background state is set first; Glide then loads the drawable resource resolved from
        // the icon name.
        holder.imageView.setIconItem(iconItems.get(position), selector.getDisabledItem());
        Glide.with(holder.itemView.getContext())
                .load(iconItems.get(position).getIconId(holder.imageView.getContext()))
                .into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return iconItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageViewShop imageView;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Scrolls to the tapped card, which becomes current and runs the selector's change
            // handling whatever the branch below.
            parentRecycler.smoothScrollToPosition(getAdapterPosition());

            // Only a null id counts as missing here. The dialog's confirm button clears activities
            // above MainActivity, starts it and finishes the shop.
            if (((DataStore) shopActivity.getApplicationContext()).getIdUser() == null) {
                Functions.showDialog(shopActivity,
                        shopActivity.getResources().getString(R.string.error_need_user_TITLE),
                        shopActivity.getResources().getString(R.string.error_need_user),
                        -1,
                        android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(shopActivity.getApplicationContext(), MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                shopActivity.startActivity(intent);
                                shopActivity.finish();
                            }
                        }
                        , -1, null);
            } else if (imageView.getIconItem().isToBuy()) {
                // An owned icon needs nothing more, since the scroll above already selected it. A
                // purchase uses the icon name as the SKU of an in-app product, through the
                // activity's billing client.
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSku(imageView.getIconItem().getName())
                        .setType(BillingClient.SkuType.INAPP)
                        .build();
                shopActivity.getBillingClient().launchBillingFlow(shopActivity, flowParams);
            }
        }
    }
}
