/*
 * Shows a list of VideoModel entries as cards that play each entry's file as an animated GIF, with
 * its name and size text. RecyclerView calls onCreateViewHolder to inflate a row_gif row and cache
 * its views in MyViewHolder. It then calls onBindViewHolder to fill that row for a position. A tap
 * on a card goes to the ItemClickListener with the model and the position the row was bound at.
 */
package video.ToMp3.converter.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import video.ToMp3.converter.Model.VideoModel;
import video.ToMp3.converter.R;

public class GIFListAdapter extends RecyclerView.Adapter<GIFListAdapter.MyViewHolder> {
    public ItemClickListener itemClickListener;
    /**
     * Backing list held by reference as passed to the constructor. getItemCount reads its size on
     * every call, so a caller that changes it must notify the adapter.
     */
    public ArrayList<VideoModel> videoList;

    public interface ItemClickListener {
        void onMenuClick(VideoModel videoModel, int i);

        void onVideoClick(VideoModel videoModel, int i);
    }

    public GIFListAdapter(Context context, ArrayList<VideoModel> arrayList, ItemClickListener itemClickListener) {
        this.videoList = arrayList;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return this.videoList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public MaterialCardView cardView;
        public GifImageView gifView;
        public TextView videoName;
        public TextView videoSize;

        public MyViewHolder(@NonNull View view) {
            super(view);
            this.videoName = view.findViewById(R.id.txtVideoName);
            this.videoSize = view.findViewById(R.id.txtVideoSize);
            this.gifView = view.findViewById(R.id.ivGIfView);
            this.cardView = view.findViewById(R.id.cardVideo);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, @SuppressLint("RecyclerView") final int i) {
        final VideoModel videoModel = this.videoList.get(i);
        myViewHolder.videoName.setText(videoModel.getVideoName());

        // The GIF is decoded again from the file at getVideoPath each time the row is bound. A
        // missing or unreadable file ends up in the catch below.
        File file = new File(videoModel.getVideoPath());
        try {
            GifDrawable gifFromFile = new GifDrawable(file);
            // The drawable is set as the view's background, not its image source.
            myViewHolder.gifView.setBackground(gifFromFile);
        } catch (IOException e) {
            // A recycled row must not keep the previous item's GIF.
            myViewHolder.gifView.setBackground(null);
            e.printStackTrace();
        }
        myViewHolder.videoSize.setText(videoModel.getSize());

        myViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // i is the position captured when the row was bound, not one re-read at click
                // time.
                GIFListAdapter.this.itemClickListener.onVideoClick(videoModel, i);
            }
        });
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_gif, null));
    }
}
