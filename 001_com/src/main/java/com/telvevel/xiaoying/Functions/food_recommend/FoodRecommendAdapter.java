/*
 * Shows a list of FoodRecommendController.Shop entries in a RecyclerView, one
 * item_view_food_recommend row per shop. ViewHolder finds the row's cover image and four text
 * views once, when the row is inflated. onBindViewHolder then fills those views from the shop at
 * that position. A click on a row goes to the ItemClickCallback set through setCallback, if one is
 * set when the click happens.
 */
package com.telvevel.xiaoying.Functions.food_recommend;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvevel.xiaoying.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Adapter of the shop list in a FoodRecommendMessage
 */
public class FoodRecommendAdapter extends RecyclerView.Adapter<FoodRecommendAdapter.ViewHolder>{

    private Context mContext;
    /**
     * The list is stored as passed, and a null list counts as zero rows in getItemCount.
     */
    private List<FoodRecommendController.Shop> mData;
    private ItemClickCallback mCallback;

    public FoodRecommendAdapter(Context context, List<FoodRecommendController.Shop> list) {
        mContext = context;
        mData = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_view_food_recommend, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null entry is skipped, so nothing in its row is set. Price and score are doubles
        // turned into text the Java way, so a price of 25 shows as 25.0 followed by the suffix,
        // and a score of 4.5 shows as 4.5.
        final FoodRecommendController.Shop shop = mData.get(position);
        if (shop != null) {
            // Set cover of shop
            if (!TextUtils.isEmpty(shop.getShopImageUrl())) {
                // Only a non-empty URL is loaded; with no URL the image view is left as it is.
                holder.ivShop.setImageURI(Uri.parse(shop.getShopImageUrl()));
            }
            // Set shop name
            holder.tvShopName.setText(shop.getShopName());
            // Set shop distance
            holder.tvShopDistance.setText(shop.getDistance());
            // Set shop price
            holder.tvShopPrice.setText(shop.getShopPrice() + "(团)");
            // Set shop score
            holder.tvShopScore.setText("" + shop.getShopComment());
            // The listener is set again on every bind, so a recycled row reports the shop it now
            // shows. mCallback is read at click time, so a callback set after binding still
            // applies.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null) {
                        mCallback.onItemClick(shop);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        View view;

        SimpleDraweeView ivShop;

        TextView tvShopName;

        TextView tvShopDistance;

        TextView tvShopPrice;

        TextView tvShopScore;

        /**
         * Each view is looked up once per inflated row and reused on every later bind of that row.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            ivShop = (SimpleDraweeView) itemView.findViewById(R.id.item_food_recommend_iv_cover);
            tvShopName = (TextView) itemView.findViewById(R.id.item_food_recommend_tv_title);
            tvShopDistance = (TextView) itemView.findViewById(R.id.item_food_recommend_tv_distance);
            tvShopPrice = (TextView) itemView.findViewById(R.id.item_food_recommend_tv_price);
            tvShopScore = (TextView) itemView.findViewById(R.id.item_food_recommend_tv_score);
        }
    }

    public interface ItemClickCallback {
        void onItemClick(FoodRecommendController.Shop shop);
    }

    public void setCallback(ItemClickCallback callback) {
        this.mCallback = callback;
    }
}
