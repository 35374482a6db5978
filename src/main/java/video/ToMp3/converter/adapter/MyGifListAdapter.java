/*
 * Lists saved GIF entries as cards with a still thumbnail and a name, and sends taps on the card
 * and on its more button to the ItemClickListener. onCreateViewHolder inflates row_my_video, the
 * same layout MyVideoListAdapter uses. onBindViewHolder hides that layout's duration area for GIF
 * rows. Glide loads the thumbnail with the context kept from the constructor.
 */
package video.ToMp3.converter.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

import video.ToMp3.converter.Model.VideoModel;
import video.ToMp3.converter.R;

public class MyGifListAdapter extends RecyclerView.Adapter<MyGifListAdapter.MyViewHolder> {
    /**
     * Used only for Glide.with in onBindViewHolder, so it must stay valid while rows are being
     * bound.
     */
    public Context context;
    public ItemClickListener itemClickListener;
    public ArrayList<VideoModel> videoList;

    public interface ItemClickListener {
        void onMenuClick(VideoModel videoModel, int i);

        void onVideoClick(VideoModel videoModel, int i);
    }

    @Override
    public int getItemCount() {
        return this.videoList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public MaterialCardView cardView;
        public FrameLayout durationLayout;
        public TextView name;
        public ImageView moreButton;
        public ImageView thumbnail;

        public MyViewHolder(@NonNull View view) {
            super(view);
            this.name = view.findViewById(R.id.txtVideoName);
            this.moreButton = view.findViewById(R.id.ivMore);
            this.thumbnail = view.findViewById(R.id.imgVideoThumb);
            this.cardView = view.findViewById(R.id.cardVideo);
            this.durationLayout = view.findViewById(R.id.relDuration);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, @SuppressLint("RecyclerView") final int i) {
        final VideoModel videoModel = this.videoList.get(i);
        myViewHolder.name.setText(videoModel.getVideoName());
        // The shared row layout carries a duration badge, which is hidden on every GIF row.
        myViewHolder.durationLayout.setVisibility(View.GONE);
        // asBitmap makes Glide decode one still image from the file path, so the GIF does not
        // animate in this list. The load completes asynchronously after bind returns.
        Glide.with(this.context).asBitmap().load(videoModel.getVideoPath()).into(myViewHolder.thumbnail);
        myViewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The more button and the card report through separate callbacks. Each gets the
                // model and position captured at bind time.
                MyGifListAdapter.this.itemClickListener.onMenuClick(videoModel, i);
            }
        });
        myViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyGifListAdapter.this.itemClickListener.onVideoClick(videoModel, i);
            }
        });
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_my_video, null));
    }

    public MyGifListAdapter(Context context, ArrayList<VideoModel> arrayList, ItemClickListener itemClickListener) {
        this.context = context;
        this.videoList = arrayList;
        this.itemClickListener = itemClickListener;
    }
}
