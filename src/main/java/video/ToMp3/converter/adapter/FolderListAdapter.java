/*
 * Shows a list of folders by name and opens PreviewFrameActivity for the one tapped. The tapped
 * folder's absolute path is sent in the "pathOfFolder" extra. The list is read through the field
 * on each call, so changes to it show after the adapter is notified.
 */
package video.ToMp3.converter.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import video.ToMp3.converter.R;
import video.ToMp3.converter.activity.PreviewFrameActivity;

public class FolderListAdapter extends RecyclerView.Adapter<FolderListAdapter.MyViewHolder> {

    public Context context;
    public ArrayList<File> folders;

    public FolderListAdapter(Context context, ArrayList<File> folders) {
        this.context = context;
        this.folders = folders;
    }

    @Override
    public int getItemCount() {
        // The row count follows the list size, so an empty list shows no rows.
        return folders.size();
    }


    @Override
    public void onBindViewHolder(@NonNull @NotNull MyViewHolder holder, @SuppressLint("RecyclerView") int position) {

        // getName gives only the last path segment, not the full path.
        holder.folderName.setText(folders.get(position).getName());

        holder.folderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, PreviewFrameActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets the start succeed when context is not an Activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The position captured at bind time picks the folder, so the row opens the folder
                // it showed when bound.
                i.putExtra("pathOfFolder", folders.get(position).getAbsolutePath());
                context.startActivity(i);

            }
        });
    }

    @NonNull
    @NotNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_folder, null);
        return new MyViewHolder(v);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView folderName;
        public LinearLayout folderLayout;

        public MyViewHolder(@NonNull @NotNull View itemView) {
            super(itemView);

            folderName = itemView.findViewById(R.id.txtFolderName);
            folderLayout = itemView.findViewById(R.id.relFolder);
        }
    }
}
