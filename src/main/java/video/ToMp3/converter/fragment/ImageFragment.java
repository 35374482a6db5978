/*
 * Lists the entries of the folder named by the app name plus "/FRAME" inside the app's external
 * files directory in a vertical RecyclerView, or shows a no-image view when that folder is empty.
 * onCreateView inflates the layout, initView finds the list and the empty view, and setOnClick
 * then calls getFolder, which reads the folder and attaches a FolderListAdapter. The views must be
 * found before the folder is read, since getFolder writes to both. getDuration turns a media
 * file's length into display text.
 */
package video.ToMp3.converter.fragment;

import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import video.ToMp3.converter.R;
import video.ToMp3.converter.adapter.FolderListAdapter;

public class ImageFragment extends Fragment {
    /**
     * Rebuilt on every getFolder call and handed to the adapter, so the adapter and this field
     * hold the same list.
     */
    public ArrayList<File> folderList = new ArrayList<>();
    public View rootView;
    public FolderListAdapter folderAdapter;
    public RecyclerView imageRecyclerView;
    public TextView noImageView;

    public ImageFragment() {
    }

    private void getFolder() {
        this.folderList = new ArrayList<>();
        // listFiles returns every entry in the folder, subfolders and files alike, with no
        // filtering or sorting.
        File[] listFiles = new File(getContext().getExternalFilesDir(getContext().getResources().getString(R.string.app_name) + "/FRAME").toString()).listFiles();
        for (int i = 0; i < listFiles.length; i++) {
            this.folderList.add(listFiles[i]);
        }
        // With no entries, no adapter is created or set, and only the empty view is made visible.
        if (this.folderList.size() == 0) {
            this.noImageView.setVisibility(View.VISIBLE);
            return;
        }
        FolderListAdapter folderListAdapter = new FolderListAdapter(getContext(), this.folderList);
        this.folderAdapter = folderListAdapter;
        this.imageRecyclerView.setAdapter(folderListAdapter);
        // Vertical and not reversed. This replaces the manager set in setOnClick.
        this.imageRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    private void initView() {
        this.imageRecyclerView = this.rootView.findViewById(R.id.rvImageList);
        this.noImageView = this.rootView.findViewById(R.id.llNoImage);
    }

    private void setOnClick() {
        this.imageRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        new File(getContext().getExternalFilesDir(getActivity().getResources().getString(R.string.app_name)).toString());
        getFolder();
    }

    /**
     * Reads the duration metadata in milliseconds and splits it: 3,725,000 ms is 3725 s, giving 5
     * seconds, 2 minutes and 1 hour, so "01:02:05", while 65,000 ms has zero hours and gives
     * "01:05". Any failure to read or parse returns an empty string, and the finally block
     * releases the retriever in every case.
     */
    public String getDuration(File file) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(file.getPath());
            long durationMs = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            long seconds = (durationMs / 1000) % 60;
            long minutes = ((durationMs / 1000) / 60) % 60;
            long hours = (((durationMs / 1000) / 60) / 60) % 24;
            return hours == 0 ? String.format("%02d:%02d", minutes, seconds) : String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } catch (Exception e) {
            return "";
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.fragment_image, viewGroup, false);
        initView();
        setOnClick();
        return this.rootView;
    }
}
