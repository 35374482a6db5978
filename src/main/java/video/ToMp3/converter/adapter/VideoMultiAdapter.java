/*
 * Shows videos with a radio-style marker that the user toggles by tapping a card, and collects the
 * chosen videos in selectedData in the order they were added. Binding checks selectedData to draw
 * each row's marker, so recycled rows show the right state. The card's click listener is set once
 * per holder. It adds or removes the video at the holder's current position and redraws that row's
 * marker directly, without notifying the adapter. Callers read the current choice through
 * getSelectedData.
 */
package video.ToMp3.converter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import video.ToMp3.converter.Model.VideoModel;
import video.ToMp3.converter.R;

public class VideoMultiAdapter extends RecyclerView.Adapter<VideoMultiAdapter.MyViewHolder> {
    /**
     * Context
     */
    public Context context;

    /**
     * Lookups use contains and remove, so a video counts as selected according to VideoModel's
     * equals.
     */
    public ArrayList<VideoModel> selectedData = new ArrayList<VideoModel>();

    /**
     * Set to true whenever a video is added to the selection, and not reset when videos are
     * removed.
     */
    public boolean isLongPress = false;


    /**
     * Video List Variable
     */
    public ArrayList<VideoModel> videoList;




    /**
     * Constructor for RecyclerView Adapter
     * @param mContext Context
     * @param videoList List of video
     */
    public VideoMultiAdapter(Context mContext, ArrayList<VideoModel> videoList) {
        this.context=mContext;
        this.videoList=videoList;
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }


    @NonNull
    @Override
    public VideoMultiAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so layout parameters on the XML root are not
        // applied.
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_multi_video,null);
        return new MyViewHolder(mView);
    }

    /**
     * This returns the live list, not a copy, so later taps change what the caller already holds.
     */
    public ArrayList<VideoModel> getSelectedData() {
        return selectedData;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final VideoModel video = videoList.get(position);
        holder.nameText.setText(video.getVideoName());
        Glide.with(context).asBitmap().load(video.getVideoPath()).into(holder.thumbnail);
        holder.durationText.setText(video.getDuration());
        holder.sizeText.setText(video.getSize());

        // Both marker views are made visible on every bind, whatever state the recycled view was
        // left in.
        holder.img_select.setVisibility(View.VISIBLE);
        holder.rlt_select.setVisibility(View.VISIBLE);
        // Both branches give the thumbnail match-parent size with zero margins, because new params
        // start with no margins. They differ only in the marker drawable.
        if (selectedData.contains(video)) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            holder.thumbnail.setLayoutParams(params);
            holder.img_select.setImageResource(R.drawable.radio_select);
        }
        else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, 0);
            holder.thumbnail.setLayoutParams(params);
            holder.img_select.setImageResource(R.drawable.radio_unselect);
        }
    }

    /**
     * View Holder Class used by Adapter
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText, durationText, sizeText;
        public ImageView thumbnail, img_select;
        public CardView cardView;
        public RelativeLayout rlt_select;

        /**
         * Initialize view with it's id
         * @param itemView Item View
         */
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            durationText = itemView.findViewById(R.id.txtVideoDuration);
            nameText = itemView.findViewById(R.id.txtVideoName);
            sizeText = itemView.findViewById(R.id.txtVideoSize);
            thumbnail = itemView.findViewById(R.id.imgVideoThumb);
            cardView = itemView.findViewById(R.id.cardVideo);
            img_select = itemView.findViewById(R.id.img_select);
            rlt_select = itemView.findViewById(R.id.rlt_select);

            // Toggles the selection state of the tapped video
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    img_select.setVisibility(View.VISIBLE);
                    rlt_select.setVisibility(View.VISIBLE);
                    try {
                        // If getAdapterPosition returns -1 while an update is pending, get throws,
                        // the catch below absorbs the exception, and the tap has no effect.
                        if (selectedData.contains(videoList.get(getAdapterPosition()))) {
                            selectedData.remove(videoList.get(getAdapterPosition()));
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT,
                                    RelativeLayout.LayoutParams.MATCH_PARENT);
                            params.setMargins(0, 0, 0, 0);
                            thumbnail.setLayoutParams(params);
                            img_select.setImageResource(R.drawable.radio_unselect);
                        } else {
                            // The size check guards only the add path. The contains check above
                            // has already read the same index.
                            if (videoList != null && videoList.size() > getAdapterPosition()) {
                                isLongPress = true;
                                selectedData.add(videoList.get(getAdapterPosition()));
                                img_select.setVisibility(View.VISIBLE);
                                img_select.setImageResource(R.drawable.radio_select);
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT,
                                        RelativeLayout.LayoutParams.MATCH_PARENT);
                                // The marker change is drawn directly on this holder, so no notify
                                // call is made and the other rows stay as they are.
                                thumbnail.setLayoutParams(params);
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });



        }

    }

    /**
     * Declares a video-tap and a menu-tap callback, each taking the video and its position.
     */
    public interface ItemClickListener{
        void onVideoClick(VideoModel video,int position);
        void onMenuClick(VideoModel video,int position);
    }
}
