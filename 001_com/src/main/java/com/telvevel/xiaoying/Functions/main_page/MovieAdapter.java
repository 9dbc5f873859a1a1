/*
 * Binds movie details into RecyclerView cards showing the cover, title and score. Tapping a card
 * asks MovieFunction to load the details of that movie for the adapter's city. The cover is loaded
 * through xUtils' image loader, and the context must be a MainPageActivity for the cast in the
 * click handler.
 */
package com.telvevel.xiaoying.Functions.main_page;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvevel.xiaoying.Functions.movie.MovieFunction;
import com.telvevel.xiaoying.Models.MovieModel;
import com.telvevel.xiaoying.R;

import java.util.List;

import org.xutils.x;

public class MovieAdapter extends RecyclerView.Adapter<MovieAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private Context mContext;
    private List<MovieModel.MovieDetailModel> mDatas;
    /**
     * City code passed unchanged to every detail request.
     */
    private int cityCode = 0;
    public MovieAdapter(Context context, List<MovieModel.MovieDetailModel> mDatas, int cityCode) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(this.mContext);
        this.mDatas = mDatas;
        this.cityCode = cityCode;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_from_movie_list_item_layout, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        x.image().bind(holder.movieCover, mDatas.get(position).getImage());
        holder.movieTitle.setText(mDatas.get(position).getName());
        int score = mDatas.get(position).getScore();
        // The score is stored in tenths, so 85 is shown as 8.5 and 0 as 0.0.
        float f_score = score / 10.0f;
        holder.movieScore.setText(String.valueOf(f_score));
        // Each bind sets a new listener, replacing the one left from the holder's previous item;
        // the listener uses the position captured at bind time.
        holder.itemLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the city code, the provider id from the item's source and the movie id; if
                // the adapter was built with a context that is not a MainPageActivity, this cast
                // throws a ClassCastException.
                MovieFunction.getInstance((MainPageActivity) mContext).requestMovieDetailInfor(
                        cityCode,
                        mDatas.get(position).getFrom().getProvider_id(),
                        mDatas.get(position).getMovie_id()
                );
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout itemLy;
        private ImageView movieCover;
        private TextView movieTitle;
        private TextView movieScore;

        public  ViewHolder(View itemView) {
            super(itemView);
            itemLy = (LinearLayout) itemView.findViewById(R.id.ly_item);
            movieCover = (ImageView) itemView.findViewById(R.id.iv_movie_cover);
            movieTitle = (TextView) itemView.findViewById(R.id.tv_title);
            movieScore = (TextView) itemView.findViewById(R.id.tv_score);
        }
    }
}
