/*
 * Shows the online songs carried by one chat message as rows with cover, name, singers, length and
 * a play/pause button. Each button's icon comes from the shared ChatMessage, which records whether
 * audio is playing and which sub-item index is playing. A tap hands that message and the row
 * position to the activity's music function, which drives playback.
 */
package com.telvevel.xiaoying.Functions.main_page;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvevel.xiaoying.Functions.music.OnlineSong;
import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.ViewHolder> {

    private LayoutInflater inflater;

    private List<OnlineSong> mDatas;
    /**
     * Gives the inflater its context and provides the music function used both for formatting song
     * length and for starting playback.
     */
    private MainPageActivity mActivity;
    /**
     * Shared with the playback code; its playing flag and sub-index decide which row shows the
     * pause icon.
     */
    private ChatMessage mChatMessage;

    public MusicAdapter(List<OnlineSong> mDatas, MainPageActivity activity, ChatMessage chatMessage) {
        this.mDatas = mDatas;
        this.mActivity = activity;
        mChatMessage = chatMessage;
        inflater = LayoutInflater.from(mActivity);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView headView;
        SimpleDraweeView logoView;
        TextView nameView;
        TextView artistView;
        TextView timeView;
        ImageView btView;

        public ViewHolder(View v) {
            super(v);
            headView = (ImageView) v.findViewById(R.id.headView);
            logoView = (SimpleDraweeView) v.findViewById(R.id.xiami_music_logo);
            nameView = (TextView)v.findViewById(R.id.xiami_music_name);
            artistView = (TextView) v.findViewById(R.id.xiami_music_artist);
            timeView = (TextView) v.findViewById(R.id.xiami_music_time);
            btView = (ImageView) v.findViewById(R.id.xiami_music_play_bt);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_xiami_music, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final OnlineSong song = mDatas.get(position);
        holder.artistView.setText(song.getSingers());
        holder.nameView.setText(song.getSong_name());
        holder.logoView.setImageURI(Uri.parse(song.getAlbum_logo()));

        // Length formatting is delegated to the music function, so the rows use its time format.
        holder.timeView.setText(mActivity.getMusicFunction().formatSongTime(song.getLength()));

        // Only the row whose position equals the message's playing sub-index shows pause, and only
        // while the message is playing. The icon changes only when a row is bound again, so the
        // adapter has to be notified after the playback state changes.
        if (mChatMessage.isPlayingVoice() && mChatMessage.getSubPlayingIdx() == position) {
            holder.btView.setImageResource(R.drawable.ic_music_pause);
        } else {
            holder.btView.setImageResource(R.drawable.ic_music_play);
        }

        holder.btView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is fixed when the row is bound, so the list must be rebound if its
                // order changes.
                mActivity.getMusicFunction().xiaoYingPlayMusic(mChatMessage, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }
}
