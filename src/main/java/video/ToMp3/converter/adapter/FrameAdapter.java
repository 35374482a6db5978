/*
 * Shows frame images given as file paths in a RecyclerView. Tapping an image opens
 * ImageViewActivity with its path in "ivPath". The download icon copies the file into a folder
 * named after the app under the public Downloads directory, as "IMG_" plus the current millisecond
 * count plus ".jpg". The copy is then registered with the media scanner, and a toast reports
 * success or failure. Glide loads each image with both its memory and disk caches turned off.
 */
package video.ToMp3.converter.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import app.scan.ScanCompletionListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import video.ToMp3.converter.ImageViewActivity;
import video.ToMp3.converter.R;

public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.MyViewHolder> {

    public ArrayList<String> frames;
    public Activity activity;

    public FrameAdapter(Activity activity, ArrayList<String> frames) {
        this.activity = activity;
        this.frames = frames;
    }

    // Copies the file to outputPath and registers the copy with the media scanner; false when the
    // copy failed
    private boolean copyFile(String inputPath, String outputPath) {
        // Copies in 1 KB chunks and leaves the source file where it is. Any exception ends the
        // copy, and both streams are closed in every case.
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(inputPath);
            out = new FileOutputStream(outputPath);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();

            out.flush();
            out.close();

            // The scan runs only after the output is flushed and closed, so the scanner sees the
            // finished file; a failure earlier skips the scan and returns false.
            scanFile(outputPath);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The scan passes no MIME types, and ScanCompletionListener.INSTANCE receives the completion
     * callback.
     */
    private void scanFile(String path) {
        MediaScannerConnection.scanFile(activity, new String[]{path}, null, ScanCompletionListener.INSTANCE);
    }

    @Override
    public int getItemCount() {
        return frames.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // With both caches off, every bind decodes the file from its path again, so a file
        // replaced at the same path shows its new content.
        Glide.with(activity)
                .load(frames.get(position))

                .apply(RequestOptions.skipMemoryCacheOf(true))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .into(holder.frameImage);

        holder.frameImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ImageViewActivity.class);
                // FLAG_ACTIVITY_NEW_TASK starts the viewer in a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("ivPath", frames.get(position));
                activity.startActivity(intent);
            }
        });
        holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target is the public Downloads directory joined with the app name; it is
                // created on first use.
                File folder = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), activity.getResources().getString(R.string.app_name)).toString());
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                // The file name comes from the time of the tap, so each save makes a new file and
                // does not overwrite an earlier one.
                File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
                boolean saved = copyFile(frames.get(position), file.getAbsolutePath());
                // Shown after copyFile returns, saying whether the copy succeeded.
                Toast.makeText(activity, saved ? "Image Saved!!" : "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @NotNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_frame, null);
        return new MyViewHolder(v);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView frameImage;
        public ImageView downloadIcon;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            frameImage = itemView.findViewById(R.id.imageView1);
            downloadIcon = itemView.findViewById(R.id.imgDownload);

        }
    }


}
