/*
 * Lists MusicData tracks from a row_my_music_list layout with a name, duration text and a more
 * button, and sends taps to one of two ItemClickListener callbacks. onBindViewHolder shows the
 * duration string the model returns from getDuration. Both listeners look the track up in
 * musicList at click time, using the position given when the row was bound.
 */
package video.ToMp3.converter.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import video.ToMp3.converter.Model.MusicData;
import video.ToMp3.converter.R;

public class MyMusicAdapter extends RecyclerView.Adapter<MyMusicAdapter.MyViewHolder> {
    public ItemClickListener itemClickListener;
    public ArrayList<MusicData> musicList;

    public interface ItemClickListener {
        void onMenuClick(MusicData musicData, int i);

        void onMusicClick(MusicData musicData, int i);
    }

    /**
     * Splits milliseconds into two-digit hours, minutes and seconds. For example, 7200000 gives
     * 7200000 / 3600000 = 2 hours with no minutes or seconds left, so "02:00:00".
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

    public MyMusicAdapter(Context context, ArrayList<MusicData> arrayList, ItemClickListener itemClickListener) {
        this.musicList = arrayList;
        this.itemClickListener = itemClickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView moreButton;
        public LinearLayout selectLayout;
        public TextView songDuration;
        public TextView songName;

        public MyViewHolder(@NonNull View view) {
            super(view);
            this.moreButton = view.findViewById(R.id.ivMore);
            this.songName = view.findViewById(R.id.songName);
            this.songDuration = view.findViewById(R.id.songDuration);
            this.selectLayout = view.findViewById(R.id.relSelect);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, @SuppressLint("RecyclerView") final int i) {
        myViewHolder.songName.setText(this.musicList.get(i).getTrack_displayName());
        // Displays the model's own duration string exactly as it comes.
        myViewHolder.songDuration.setText(this.musicList.get(i).getDuration());
        myViewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The more button triggers onMenuClick and the row area triggers onMusicClick.
                // Both pass the track at position i in musicList as it stands when tapped.
                MyMusicAdapter.this.itemClickListener.onMenuClick(MyMusicAdapter.this.musicList.get(i), i);
            }
        });
        myViewHolder.selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyMusicAdapter.this.itemClickListener.onMusicClick(MyMusicAdapter.this.musicList.get(i), i);
            }
        });
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_my_music_list, null));
    }
}
