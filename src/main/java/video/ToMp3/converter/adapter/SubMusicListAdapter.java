/*
 * Shows an editable, reorderable list of MusicData tracks, each with a name, a formatted duration,
 * a drag handle and a delete button. It implements ItemMoveCallback.ItemTouchHelperContract. A
 * press on the handle asks the StartDragListener to start a drag, and as the row moves onRowMoved
 * reorders musicList in place and reports the move to RecyclerView. Deletion is handed to the same
 * listener. musicList is the caller's own list, so the caller sees any reordering.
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

import java.util.ArrayList;
import java.util.Collections;

import video.ToMp3.converter.Interface.StartDragListener;
import video.ToMp3.converter.Model.MusicData;
import video.ToMp3.converter.Other.ItemMoveCallback;
import video.ToMp3.converter.R;

public class SubMusicListAdapter extends RecyclerView.Adapter<SubMusicListAdapter.MyViewHolder> implements ItemMoveCallback.ItemTouchHelperContract {
    /**
     * Receives both drag requests and delete taps, so it must be set before any row is touched.
     */
    private StartDragListener mStartDragListener;
    public ArrayList<MusicData> musicList;

    /**
     * Splits milliseconds into two-digit hours, minutes and seconds. For example, 125000 gives 0
     * hours, 125000 / 60000 = 2 minutes and 5000 / 1000 = 5 seconds, so "00:02:05".
     */
    public String formatDuration(long duration) {
        int milliseconds = (int) duration;
        int hours = milliseconds / 3600000;
        int minutes = (milliseconds / 60000) % 60;
        int seconds = (milliseconds % 60000) / 1000;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    @Override
    public int getItemCount() {
        return this.musicList.size();
    }

    public SubMusicListAdapter(Context context, ArrayList<MusicData> arrayList, StartDragListener startDragListener) {
        this.mStartDragListener = startDragListener;
        this.musicList = arrayList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView dragHandle;
        public TextView durationText;
        public LinearLayout deleteButton;
        public TextView nameText;

        public MyViewHolder(@NonNull View view) {
            super(view);
            this.durationText = view.findViewById(R.id.txtVideoDuration);
            this.nameText = view.findViewById(R.id.txtVideoName);
            this.dragHandle = view.findViewById(R.id.imageView);
            this.deleteButton = view.findViewById(R.id.ivDelete);
        }
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public void onBindViewHolder(@NonNull final MyViewHolder myViewHolder, @SuppressLint("RecyclerView") final int i) {
        // Captured at bind time, and this is the model the delete listener reports.
        final MusicData musicData = this.musicList.get(i);
        myViewHolder.nameText.setText(musicData.getTrack_displayName());
        myViewHolder.durationText.setText(formatDuration(musicData.getTrack_duration()));
        myViewHolder.dragHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only the press-down event asks for a drag. Every event returns false, so this
                // listener consumes none of them.
                if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
                }
                SubMusicListAdapter.this.mStartDragListener.requestDrag(myViewHolder);
                return false;
            }
        });
        myViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter removes nothing itself. The listener must change musicList and
                // notify, given the model and the row's current position.
                SubMusicListAdapter.this.mStartDragListener.onDeleteMusicClick(musicData, myViewHolder.getAdapterPosition());
            }
        });
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_sub_mp3, null));
    }

    /**
     * Moves the item from fromPosition to toPosition through neighbour swaps, so the rows in
     * between shift by one. For example, [A,B,C,D] with 0 to 2 becomes [B,C,A,D]. When
     * fromPosition equals toPosition, nothing is swapped.
     */
    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(this.musicList, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(this.musicList, i, i - 1);
            }
        }
        // Called once after all swaps with the overall start and end positions, so RecyclerView
        // animates a single move.
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * No visual change is made when a row is picked up or released. The holder type comes from the
     * contract's method signature.
     */
    @Override
    public void onRowSelected(SubVideoListAdapter.MyViewHolder myViewHolder) {
    }

    @Override
    public void onRowClear(SubVideoListAdapter.MyViewHolder myViewHolder) {
    }
}
