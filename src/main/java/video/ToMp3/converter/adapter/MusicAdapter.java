/*
 * Lists MusicData tracks with their name and formatted duration, sends row taps to
 * ItemClickListener, and narrows the list by a text query. getFilter builds one ValueFilter on
 * first use and reuses it. performFiltering collects the matching tracks, and publishResults swaps
 * musicList for that result and redraws. Because musicList itself is replaced, later queries and
 * clicks work on the already filtered list.
 */
package video.ToMp3.converter.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import video.ToMp3.converter.Model.MusicData;
import video.ToMp3.converter.R;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MyViewHolder> {
    public ItemClickListener itemClickListener;
    public ArrayList<MusicData> musicList;
    /**
     * Created on the first getFilter call and returned by every call after that.
     */
    public ValueFilter valueFilter;

    public interface ItemClickListener {
        void onMusicClick(MusicData musicData, int i);
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, each padded to two digits. For example,
     * 3725000 gives 1 hour, 62 % 60 = 2 minutes and 5000 / 1000 = 5 seconds, so "01:02:05". Hours
     * are not wrapped, so 360000000 shows as "100:00:00".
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

    public MusicAdapter(Context context, ArrayList<MusicData> arrayList, ItemClickListener itemClickListener) {
        this.musicList = arrayList;
        this.itemClickListener = itemClickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout selectLayout;
        public TextView songDuration;
        public TextView songName;

        public MyViewHolder(@NonNull View view) {
            super(view);
            this.songName = view.findViewById(R.id.songName);
            this.songDuration = view.findViewById(R.id.songDuration);
            this.selectLayout = view.findViewById(R.id.relSelect);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, @SuppressLint("RecyclerView") final int i) {
        myViewHolder.songName.setText(this.musicList.get(i).track_displayName);
        myViewHolder.songDuration.setText(formatDuration(this.musicList.get(i).track_duration));
        myViewHolder.selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the track from musicList at click time using the bound position, so after
                // a filter it reads from whichever list is current then.
                MusicAdapter.this.itemClickListener.onMusicClick(MusicAdapter.this.musicList.get(i), i);
            }
        });
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.audio_detail_layout, null));
    }

    public Filter getFilter() {
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    public class ValueFilter extends Filter {

        @Override
        public Filter.FilterResults performFiltering(CharSequence charSequence) {
            Filter.FilterResults filterResults = new Filter.FilterResults();
            // A null or empty query passes the current list through unchanged, with its full size
            // as the count.
            if (charSequence == null || charSequence.length() <= 0) {
                filterResults.count = musicList.size();
                filterResults.values = musicList;
            } else {
                ArrayList arrayList = new ArrayList();
                for (int i = 0; i < musicList.size(); i++) {
                    // Both sides are upper-cased, so the match ignores case. For example, query
                    // "rock" matches the name "Classic Rock".
                    if (musicList.get(i).track_displayName.toUpperCase().contains(charSequence.toString().toUpperCase())) {
                        arrayList.add(musicList.get(i));
                    }
                }
                filterResults.count = arrayList.size();
                filterResults.values = arrayList;
            }
            return filterResults;
        }

        @Override
        public void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
            // Replaces the backing list with the filtered one. After this the adapter no longer
            // holds the entries that were left out.
            musicList = (ArrayList) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
