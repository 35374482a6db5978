/*
 * Lists bitrate labels in a RecyclerView and marks the one equal to the text currently in
 * currentText, with blue text and a visible tick. Each row is rebound from the array and that
 * text, so the mark follows whatever currentText shows when the list is bound. Tapping a row
 * passes its label to listener.onBitrateClick; updating currentText and redrawing the list is left
 * to the listener.
 */
package video.ToMp3.converter.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import video.ToMp3.converter.Interface.onAudioCut;
import video.ToMp3.converter.R;

public class AudioBitrateAdapter extends RecyclerView.Adapter<AudioBitrateAdapter.MyViewHolder>
{
    public Activity activity;
    public String[] bitrates;
    public onAudioCut listener;
    public TextView currentText;

    public AudioBitrateAdapter(Activity activity, String[] bitrates, TextView currentText, onAudioCut listener)
    {
        this.activity = activity;
        this.bitrates = bitrates;
        this.currentText = currentText;
        this.listener = listener;

    }

    @Override
    public int getItemCount()
    {
        return bitrates.length;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") int position)
    {
        holder.formatName.setText(bitrates[position]);
        // String.matches treats the current text as a regular expression that must cover the whole
        // label, so a plain label such as "192K" marks only an identical entry.
        if(bitrates[position].matches(currentText.getText().toString()))
        {
            holder.formatName.setTextColor(activity.getResources().getColor(R.color.blue));
            holder.selectIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.formatName.setTextColor(activity.getResources().getColor(R.color.white));
            holder.selectIcon.setVisibility(View.GONE);
        }

        // The position is captured at bind time, which is why the RecyclerView lint warning is
        // suppressed; the click reports the label bound at that moment.
        holder.selectLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onBitrateClick(bitrates[position]);
            }
        });
    }

    @NonNull @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Each row uses the same row_audio_format layout as the format list.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_audio_format,null);
        return new MyViewHolder(v);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        public LinearLayout selectLayout;
        public TextView formatName;
        public ImageView selectIcon;

        public MyViewHolder(@NonNull View itemView)
        {
            super(itemView);

            selectLayout = itemView.findViewById(R.id.relSelect);
            formatName = itemView.findViewById(R.id.txtFormatName);
            selectIcon = itemView.findViewById(R.id.ivSelectFormat);
        }
    }
}
