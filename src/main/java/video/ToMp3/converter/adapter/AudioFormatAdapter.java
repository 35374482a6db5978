/*
 * Lists audio format names in a RecyclerView and highlights the one equal to the text in
 * currentText, with blue text and a shown tick, while the rest are white and hide the tick. The
 * names come from the array given at construction, and the highlight is worked out again on each
 * bind. A row tap hands its name to listener.onFormatClick; changing the selection shown is left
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

public class AudioFormatAdapter extends RecyclerView.Adapter<AudioFormatAdapter.MyViewHolder>
{
    public Activity activity;
    public String[] formats;
    public onAudioCut listener;
    public TextView currentText;

    public AudioFormatAdapter(Activity activity, String[] formats, TextView currentText, onAudioCut listener)
    {
        this.activity = activity;
        this.formats = formats;
        this.currentText = currentText;
        this.listener = listener;
    }

    @Override
    public int getItemCount()
    {
        return formats.length;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") int position)
    {
        holder.formatName.setText(formats[position]);
        // The current text acts as a full-match regular expression, so a name is highlighted only
        // when the whole name fits it; for plain names this means equality.
        if(formats[position].matches(currentText.getText().toString()))
        {
            holder.formatName.setTextColor(activity.getResources().getColor(R.color.blue));
            holder.selectIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.formatName.setTextColor(activity.getResources().getColor(R.color.white));
            holder.selectIcon.setVisibility(View.GONE);
        }

        // The bound position is kept inside the listener, as the suppressed lint warning allows,
        // so a tap reports the name shown at bind time.
        holder.selectLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onFormatClick(formats[position]);
            }
        });
    }

    @NonNull @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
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
