/*
 * Lists MusicData tracks with a radio-style marker and lets the user tick several of them, keeping
 * the ticked tracks in selectedData. MyViewHolder sets the click handler once per holder, and it
 * toggles the track at the holder's current adapter position. onBindViewHolder redraws the marker
 * from selectedData so recycled rows show the right state. getSelectedData hands callers that same
 * list.
 */
package video.ToMp3.converter.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import video.ToMp3.converter.Model.MusicData;
import video.ToMp3.converter.R;

public class MusicMultiAdapter extends RecyclerView.Adapter<MusicMultiAdapter.MyViewHolder> {
    public Activity activity;
    /**
     * Becomes true when a track is selected through a row tap.
     */
    public boolean isLongPress = false;
    public ItemClickListener itemClickListener;
    public ArrayList<MusicData> musicList;
    /**
     * Ticked tracks in the order they were tapped. Membership is tested with ArrayList.contains,
     * which relies on MusicData.equals.
     */
    public ArrayList<MusicData> selectedData = new ArrayList<>();

    public interface ItemClickListener {
        void onMusicClick(MusicData musicData, int i);
    }

    /**
     * Splits milliseconds into two-digit hours, minutes and seconds, dropping leftover
     * milliseconds. For example, 59999 gives 0 hours, 0 minutes and 59999 / 1000 = 59 seconds, so
     * "00:00:59".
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

    public ArrayList<MusicData> getSelectedData() {
        // Returns the adapter's own list, so later taps change what a caller already holds.
        return this.selectedData;
    }

    public MusicMultiAdapter(Activity activity, ArrayList<MusicData> arrayList, ItemClickListener itemClickListener) {
        this.activity = activity;
        this.musicList = arrayList;
        this.itemClickListener = itemClickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView selectImage;
        public RelativeLayout selectLayout;
        public RelativeLayout selectRowLayout;
        public TextView songDuration;
        public TextView songName;

        public MyViewHolder(@NonNull View view) {
            super(view);
            this.songName = view.findViewById(R.id.songName);
            this.songDuration = view.findViewById(R.id.songDuration);
            this.selectLayout = view.findViewById(R.id.relSelect);
            this.selectRowLayout = view.findViewById(R.id.rlt_select);
            this.selectImage = view.findViewById(R.id.img_select);
            // Attached once per holder rather than on every bind, so it uses getAdapterPosition to
            // find the track the row shows now.
            this.selectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any exception here is caught and dropped, leaving the selection unchanged.
                    // One example is getAdapterPosition returning -1 for a row no longer bound,
                    // which makes musicList.get throw.
                    try {
                        // A tap on a ticked track unticks it. A tap on an unticked track ticks it
                        // only when the position lies inside musicList.
                        if (getMusicMultiAdapter().selectedData.contains(getMusicMultiAdapter().musicList.get(getAdapterPosition()))) {
                            getMusicMultiAdapter().selectedData.remove(getMusicMultiAdapter().musicList.get(getAdapterPosition()));
                            MyViewHolder.this.selectImage.setImageResource(R.drawable.radio_unselect);
                        } else if (musicList != null && musicList.size() > getAdapterPosition()) {
                            getMusicMultiAdapter().isLongPress = true;
                            getMusicMultiAdapter().selectedData.add(getMusicMultiAdapter().musicList.get(getAdapterPosition()));
                            MyViewHolder.this.selectImage.setVisibility(View.VISIBLE);
                            MyViewHolder.this.selectImage.setImageResource(R.drawable.radio_select);
                        }
                    } catch (Exception unused) {
                    }
                }
            });
        }

        /**
         * Gives the click listener a handle on the outer adapter's fields.
         */
        final MusicMultiAdapter getMusicMultiAdapter() {
            return MusicMultiAdapter.this;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, final int i) {
        myViewHolder.songName.setText(this.musicList.get(i).track_displayName);
        myViewHolder.songDuration.setText(formatDuration(this.musicList.get(i).track_duration));
        MusicData musicData = this.musicList.get(i);
        // Both marker views are made visible on every bind, whatever their earlier state.
        myViewHolder.selectImage.setVisibility(View.VISIBLE);
        myViewHolder.selectRowLayout.setVisibility(View.VISIBLE);
        // Both branches set the image, so a recycled row never keeps the previous track's marker.
        if (this.selectedData.contains(musicData)) {
            myViewHolder.selectImage.setImageResource(R.drawable.radio_select);
        }else {
            myViewHolder.selectImage.setImageResource(R.drawable.radio_unselect);
        }
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.audio_row, null));
    }
}
