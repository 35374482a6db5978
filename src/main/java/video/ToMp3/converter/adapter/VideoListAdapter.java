/*
 * Lists videos as cards, passes card taps to an ItemClickListener, and offers a Filter that
 * narrows the rows by name. getFilter creates one ValueFilter and then reuses it. performFiltering
 * matches names as case-insensitive substrings of videoList. publishResults then replaces
 * videoList with that result and redraws all rows. After a result is published, counts, binds and
 * later filters all use the replaced list, not the list given to the constructor.
 */
package video.ToMp3.converter.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.util.Log;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

import video.ToMp3.converter.Model.VideoModel;
import video.ToMp3.converter.R;

/**
 * This class extends {@link RecyclerView.Adapter} used to bind the adapter with RecyclerView
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> {

    /**
     * Context
     */
    public Context context;

    /**
     * This listener receives onVideoClick when a card is tapped.
     */
    public ItemClickListener itemClickListener;

    /**
     * Video List Variable
     */
    public ArrayList<VideoModel> videoList;

    /**
     * Constructor for RecyclerView Adapter
     * @param mContext Context
     * @param videoList List of video
     * @param clickListener Click Listener
     */
    public VideoListAdapter(Context mContext, ArrayList<VideoModel> videoList ,ItemClickListener clickListener) {
        this.context=mContext;
        this.videoList=videoList;
        this.itemClickListener=clickListener;
    }
    /**
     * Created on the first getFilter call and reused afterwards.
     */
    public ValueFilter valueFilter;

    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the main
     * thread, so the list is swapped only on the main thread.
     */
    public Filter getFilter() {
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    @NonNull
    @Override
    public VideoListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so layout parameters on the XML root are not
        // applied.
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_layout,null,false);
        return new ViewHolder(mView);
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    /**
     * Used to set the Event in data of particular position
     * @param holder Holder of view
     * @param position position of the list
     */
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // This logs the current list size at error level on every bind.
        Log.e("Temp Log check", String.valueOf(videoList.size()));
        final VideoModel video = videoList.get(position);

        holder.nameText.setText(video.getVideoName());
        Glide.with(context).asBitmap().load(video.getVideoPath()).into(holder.thumbnail);
        holder.durationText.setText(video.getDuration());

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This passes the position captured at bind time, which matches the row's place in
                // videoList as of that bind.
                itemClickListener.onVideoClick(video,position);
            }
        });
    }




    /**
     * View Holder Class used by Adapter
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText,durationText;
        public ImageView thumbnail;
        public MaterialCardView cardView;

        /**
         * Initialize view with it's id
         * @param itemView Item View
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.txtVideoName);
            durationText = itemView.findViewById(R.id.txtVideoDuration);
            thumbnail = itemView.findViewById(R.id.imgVideoThumb);
            cardView = itemView.findViewById(R.id.cardVideo);

        }
    }

    public interface ItemClickListener{
        void onVideoClick(VideoModel video,int position);
        void onMenuClick(VideoModel video,int position);
    }

    // [START Class ValueFilter]
    public class ValueFilter extends Filter {
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty constraint returns the current videoList object itself as the
            // result, with its full size as the count.
            if (constraint != null && constraint.length() > 0) {
                ArrayList<VideoModel> filterList = new ArrayList<>();
                for (int i = 0; i < videoList.size(); i++) {
                    // Both sides are upper-cased, so "cat" matches "My CAT clip". videoName is
                    // read directly as a field, and a null name throws a NullPointerException on
                    // the worker thread.
                    if ((videoList.get(i).videoName.toUpperCase())
                            .contains(constraint.toString().toUpperCase())) {
                        filterList.add(videoList.get(i));
                    }
                }
                // The count is kept equal to the size of the new list so that it agrees with the
                // values.
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = videoList.size();
                results.values = videoList;
            }
            return results;
        }

        @Override
        public void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // The unchecked cast holds because performFiltering only ever stores an
            // ArrayList<VideoModel>. notifyDataSetChanged then rebinds every visible row against
            // the new list.
            videoList = (ArrayList<VideoModel>) results.values;
            notifyDataSetChanged();
        }
    }
}
