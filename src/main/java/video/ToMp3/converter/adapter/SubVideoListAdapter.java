/*
 * Shows an ordered list of videos that the user can reorder by dragging and remove with a delete
 * button. Each bind fills a row from a VideoModel. Pressing the drag handle asks the
 * StartDragListener to start a drag, and ItemMoveCallback then calls onRowMoved through the
 * ItemTouchHelperContract, which shifts the item within videoList so the list order matches the
 * screen. Deletion is handed to the listener with the video and its current position. The
 * constructor keeps the caller's list reference, so changes made by either side affect the same
 * list.
 */
package video.ToMp3.converter.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;

import video.ToMp3.converter.Interface.StartDragListener;
import video.ToMp3.converter.Model.VideoModel;
import video.ToMp3.converter.Other.ItemMoveCallback;
import video.ToMp3.converter.R;

public class SubVideoListAdapter extends RecyclerView.Adapter<SubVideoListAdapter.MyViewHolder>
        implements ItemMoveCallback.ItemTouchHelperContract {
    /**
     * Context
     */
    public Context context;

    /**
     * List of videos
     */
    public ArrayList<VideoModel> videoList;

    /**
     * Listener for Start Drag
     */
    private StartDragListener mStartDragListener;

    /**
     * Used to Drag items
     *
     * @param mContext              Context
     * @param videoList             List of videos
     * @param startDragListener     Start Listener
     */
    public SubVideoListAdapter(Context mContext, ArrayList<VideoModel> videoList, StartDragListener startDragListener) {
        mStartDragListener = startDragListener;
        this.context=mContext;
        this.videoList=videoList;
    }

    @Override
    public int getItemCount() {
        // The count reads videoList directly, so a removal made by the listener shows here once
        // the adapter is notified.
        return videoList.size();
    }



    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final VideoModel video = videoList.get(position);

        holder.nameText.setText(video.getVideoName());
        holder.durationText.setText(video.getDuration());

        // Glide decodes a bitmap frame from the video path off the main thread and puts it into
        // the thumbnail when ready.
        Glide.with(context).asBitmap().load(video.getVideoPath()).into(holder.thumbnail);

        // Holders are recycled, so each bind sets new listeners that capture this row's video and
        // holder.
        holder.dragHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mStartDragListener.requestDrag(holder);
                }

                // Returning false does not consume the touch, so other handling of the event still
                // runs; the drag starts only on the initial finger-down.
                return false;
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is used instead of the bound position because moves only call
                // notifyItemMoved and do not rebind. A row bound at 2 and dragged to 0 reports 0.
                // It can return -1 (NO_POSITION) while an update is pending.
                mStartDragListener.onDeleteClick(video,holder.getAdapterPosition());
            }
        });
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With no parent passed, layout parameters declared on the XML root are not applied to the
        // row.
        View mView = LayoutInflater.from(parent.getContext()).inflate( R.layout.sub_video_layout,null);
        return new MyViewHolder(mView);
    }

    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        // The item is moved with adjacent swaps so that every item in between shifts by one.
        // Example: [A,B,C,D] moved from 1 to 3 gives swap(1,2) → [A,C,B,D], then swap(2,3) →
        // [A,C,D,B].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(videoList, i, i + 1);
            }
        } else {
            // When the positions are equal, neither loop runs and the list is unchanged.
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(videoList, i, i - 1);
            }
        }

        // This reports one move so RecyclerView animates it without rebinding either row.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onRowSelected(MyViewHolder myViewHolder) {

    }

    @Override
    public void onRowClear(MyViewHolder myViewHolder) {

    }

    /**
     * View Holder for Video Item
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView durationText,nameText;
        public ImageView thumbnail,dragHandle;
        public LinearLayout deleteButton;

        /**
         * Initialize variables with ids
         * @param itemView  View
         */
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            durationText = itemView.findViewById(R.id.txtVideoDuration);
            nameText = itemView.findViewById(R.id.txtVideoName);
            // The drag handle is the view with id imageView.
            dragHandle = itemView.findViewById(R.id.imageView);
            thumbnail = itemView.findViewById(R.id.imgVideoThumb);
            deleteButton = itemView.findViewById(R.id.ivDelete);
        }

    }



}
