/*
 * Lists VideoModel entries as row_my_video cards with a thumbnail, name and duration, and routes
 * taps on the card and on the more button to the ItemClickListener. onCreateViewHolder caches the
 * row's views in MyViewHolder. onBindViewHolder fills them from the model at a position and
 * attaches new click listeners each time. Glide loads the thumbnails using the context from the
 * constructor.
 */
package video.ToMp3.converter.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

import video.ToMp3.converter.Model.VideoModel;
import video.ToMp3.converter.R;

public class MyVideoListAdapter extends RecyclerView.Adapter<MyVideoListAdapter.MyViewHolder> {
    /**
     * Needed by Glide.with while binding, so it has to stay valid as long as rows are being shown.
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
        public TextView durationText;
        public TextView nameText;
        public ImageView moreButton;
        public ImageView thumbnail;

        public MyViewHolder(@NonNull View view) {
            super(view);
            this.durationText = view.findViewById(R.id.txtVideoDuration);
            this.nameText = view.findViewById(R.id.txtVideoName);
            this.moreButton = view.findViewById(R.id.ivMore);
            this.thumbnail = view.findViewById(R.id.imgVideoThumb);
            this.cardView = view.findViewById(R.id.cardVideo);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, @SuppressLint("RecyclerView") final int i) {
        final VideoModel videoModel = this.videoList.get(i);
        myViewHolder.nameText.setText(videoModel.getVideoName());
        // Glide decodes a still bitmap from the video path asynchronously, so the name and
        // duration text are set before the image arrives.
        Glide.with(this.context).asBitmap().load(videoModel.getVideoPath()).into(myViewHolder.thumbnail);
        // The duration is shown exactly as the model formats it.
        myViewHolder.durationText.setText(videoModel.getDuration());

        myViewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the model captured at bind time and position i, not the holder's current
                // adapter position.
                MyVideoListAdapter.this.itemClickListener.onMenuClick(videoModel, i);
            }
        });
        myViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyVideoListAdapter.this.itemClickListener.onVideoClick(videoModel, i);
            }
        });
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_my_video, null));
    }

    public MyVideoListAdapter(Context context, ArrayList<VideoModel> arrayList, ItemClickListener itemClickListener) {
        this.context = context;
        this.videoList = arrayList;
        this.itemClickListener = itemClickListener;
    }
}
