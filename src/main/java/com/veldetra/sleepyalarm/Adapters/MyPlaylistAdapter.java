/*
 * Shows playlist cards in a RecyclerView: each bind writes the item's name and id into two text
 * views and has Picasso load the image at the item's URL into the card's image view. The holder
 * looks the views up once per inflated card.
 */
package com.veldetra.sleepyalarm.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veldetra.sleepyalarm.Objects.MyCardPlaylist;
import com.veldetra.sleepyalarm.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MyPlaylistAdapter extends RecyclerView.Adapter<MyPlaylistAdapter.ViewHolder> {

    private ArrayList<MyCardPlaylist> myCardPlaylists;

    public MyPlaylistAdapter(ArrayList<MyCardPlaylist> arrayList) {
        myCardPlaylists = arrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_spotify_playlist, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        MyCardPlaylist currentCardItem = myCardPlaylists.get(position);

        holder.mTextViewName.setText(currentCardItem.getName());
        holder.mTextViewIdPlaylist.setText(currentCardItem.getId());
        // Picasso loads the image asynchronously and sets it when ready; calling into() again on
        // the same image view replaces the earlier request, so a recycled card does not end up
        // with a stale picture.
        Picasso.get().load(currentCardItem.getUrlImage()).into(holder.mImageViewPicture);
    }

    @Override
    public int getItemCount() {
        return myCardPlaylists.size();
    }

    /**
     * Inner (not static) class, so each holder keeps a reference to its adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mTextViewName, mTextViewIdPlaylist;
        public ImageView mImageViewPicture;

        public ViewHolder(View view) {
            super(view);

            mTextViewName = view.findViewById(R.id.tv_selected_playlist_name_card);
            mTextViewIdPlaylist = view.findViewById(R.id.tv_selected_playlist_id_card);
            mImageViewPicture = view.findViewById(R.id.iv_selected_playlist_image_card);
        }
    }

}
