/*
 * Lists the GIF files in an app-named folder under the public Downloads directory as a two-column
 * grid and lets the user play, share, rename, delete or inspect each one. onCreateView finds the
 * views, then scans the folder into gifList, builds a VideoModel per file, sorts the list and
 * binds it through MyGifListAdapter. The adapter calls back into this fragment for taps, and a
 * menu tap opens a bottom sheet whose rows hand off to click handlers that receive this fragment
 * and the sheet. Delete and rename change gifList in place and refresh the adapter, so gifList and
 * the grid stay in step.
 */
package video.ToMp3.converter.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.card.MaterialCardView;

import app.sheet.GifRenameClick;
import app.sheet.GifDetailsClick;
import app.sheet.GifDeleteClick;
import app.sheet.GifDismissClick;
import app.sheet.GifShareClick;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import video.ToMp3.converter.Model.VideoModel;
import video.ToMp3.converter.Other.MediaUtils;
import video.ToMp3.converter.Other.Utils;
import video.ToMp3.converter.R;
import video.ToMp3.converter.activity.VideoPlayActivity;
import video.ToMp3.converter.adapter.MyGifListAdapter;

public class GIFFragment extends Fragment implements MyGifListAdapter.ItemClickListener {
    public static final int DEFAULT_VALUE = 0;
    /**
     * Replaced with a fresh list in setOnClick before each scan, then filled by getAllGif and
     * edited by the delete and rename dialogs.
     */
    public ArrayList<VideoModel> gifList = new ArrayList<>();
    public RecyclerView recyclerView;
    public TextView noGifView;
    /**
     * Stays null when the scan finds no GIFs, because it is only created when the list is
     * non-empty.
     */
    public MyGifListAdapter gifAdapter;
    public View rootView;
    /**
     * Same folder that getAllGif scans; rename builds its target file here, so renamed GIFs stay
     * where the next scan will find them.
     */
    public String folderPath = "";

    public GIFFragment() {
    }

    /**
     * Reads the folder non-recursively and keeps only names ending in ".gif" in any letter case.
     * If the folder cannot be listed, listFiles gives null and nothing here runs, so neither
     * view's visibility is changed.
     */
    private void getAllGif() {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), getActivity().getResources().getString(R.string.app_name));
        File[] listFile = file.listFiles();
        if (listFile != null) {
            for (File file1 : listFile) {
                if (file1.getName().toLowerCase().endsWith(".gif")) {
                    VideoModel gifModel = new VideoModel();
                    gifModel.setVideoPath(file1.getPath());
                    // A GIF whose duration cannot be read gets "00:01" instead of an empty string.
                    // getDuration runs a second time when the first result is non-empty.
                    gifModel.setDuration((getDuration(file1).isEmpty()) ? "00:01" : getDuration(file1));
                    gifModel.setVideoFile(file1);
                    gifModel.setVideoName(file1.getName());
                    gifModel.setSize(MediaUtils.formatFileSize(file1.length()));
                    gifModel.setDate(Utils.simpleDateFormat.format(file1.lastModified()));
                    gifList.add(gifModel);
                }
            }
            // Orders newest first, because o2's date is compared against o's. It expects dates in
            // the "dd/MM/yyyy HH:mm:ss" pattern. If either date fails to parse, the pair counts as
            // equal, and the stable sort leaves that pair in scan order.
            Collections.sort(gifList, new Comparator<VideoModel>() {
                public DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

                @Override
                public int compare(VideoModel o, VideoModel o2) {
                    try {
                        return dateFormat.parse(o2.getDate()).compareTo(dateFormat.parse(o.getDate()));
                    } catch (ParseException e) {
                        return 0;
                    }
                }
            });


            // An empty list shows the placeholder view and hides the grid; otherwise the adapter
            // is built with this fragment as its click listener.
            if (gifList.size() == 0) {
                noGifView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                noGifView.setVisibility(View.GONE);
                gifAdapter = new MyGifListAdapter(getContext(), gifList, GIFFragment.this);
                recyclerView.setAdapter(gifAdapter);
            }
        }
    }

    /**
     * Must run before setOnClick, since the scan writes to both views it looks up here.
     */
    private void initView() {
        recyclerView = rootView.findViewById(R.id.rvGifList);
        noGifView = rootView.findViewById(R.id.llNoGif);
    }

    private void setOnClick() {
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        folderPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), getActivity().getResources().getString(R.string.app_name)).toString();
        // Starts from an empty list so a repeated onCreateView does not stack duplicates onto the
        // previous scan.
        gifList = new ArrayList<>();

        getAllGif();
    }

    /**
     * Turns the metadata duration in milliseconds into "mm:ss", or "hh:mm:ss" when there is at
     * least an hour. Example: 65000 ms gives sec 5 and min 1, so "01:05". 3725000 ms gives 3725 s,
     * which is 1 h, 2 min and 5 s, so "01:02:05". Hours wrap at 24.
     */
    public String getDuration(File video) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(video.getPath());
            // If the duration key is absent, parseLong receives null and throws. The catch then
            // returns "", like any other failure to read the file.
            long millis = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            long sec = (millis / 1000) % 60;
            long min = (millis / 1000 / 60) % 60;
            long hrs = (millis / 1000 / 60 / 60) % 24;
            if (hrs == 0) {
                return String.format("%02d:%02d", min, sec);
            } else {
                return String.format("%02d:%02d:%02d", hrs, min, sec);
            }
        } catch (Exception e) {
            return "";
        } finally {
            // The retriever is released on every path, including the error path. A failure while
            // releasing is only logged.
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_g_i_f, container, false);
        initView();
        setOnClick();
        return rootView;
    }

    /**
     * Adapter callback for an item's menu button; pos is not used, since the dialogs work on the
     * model object itself.
     */
    @Override
    public void onMenuClick(VideoModel gifModel, int pos) {
        showOptionDialog(getActivity(), gifModel);
    }

    @Override
    public void onVideoClick(VideoModel gifModel, int pos) {
        // Sends the GIF's path to VideoPlayActivity under the "URL" extra. Any failure to start
        // the activity is ignored without a message.
        try {
            Intent intent = new Intent(getContext(), VideoPlayActivity.class);
            intent.putExtra("URL", gifModel.getVideoPath());
            startActivity(intent);
        } catch (Exception ex) {
        }
    }

    public void shareVideo(VideoModel gifModel) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("image/gif");
        // The authority is the package name plus ".fileprovider". FileProvider.getUriForFile
        // throws IllegalArgumentException when no provider with that authority is configured to
        // cover the file's location.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", gifModel.getVideoFile()));
        startActivity(Intent.createChooser(intent, "Share GIF"));
    }

    /**
     * The activity parameter is not read here. The dialog uses the fragment's context and the
     * bottom-sheet theme.
     */
    public void showDeleteDialog(Activity activity, VideoModel video) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_delete, null);
        final Dialog deleteDialog = new Dialog(getContext(), R.style.MyBottomSheetDialogTheme);
        deleteDialog.setContentView(view);

        TextView txtCancel = view.findViewById(R.id.txtCancel);
        TextView txtdelete = view.findViewById(R.id.txtDelete);
        txtdelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list entry is dropped and the grid refreshed only when the file is deleted.
                if (video.getVideoFile().delete()) {
                    // Removes by equals, so it relies on the same model instance the adapter
                    // shows, as passed from the menu.
                    gifList.remove(video);
                    gifAdapter.notifyDataSetChanged();
                }
                if (deleteDialog != null && deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteDialog != null && deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }
            }
        });
        deleteDialog.show();
    }

    /**
     * Every field comes from the stored model, so the size and date are as they were at scan or
     * rename time, not read again from disk.
     */
    public void showDetailsDialog(Activity activity, VideoModel gifModel) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.details_dialog, null);
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext(), R.style.MyBottomSheetDialogTheme);
        bottomSheetDialog.setContentView(view);
        TextView fileName = view.findViewById(R.id.txtFileName);
        TextView fileLocation = view.findViewById(R.id.txtFileLocation);
        TextView fileSize = view.findViewById(R.id.txtFileSize);
        TextView fileDate = view.findViewById(R.id.txtFileDate);
        TextView fileFormate = view.findViewById(R.id.txtFileFormate);
        TextView btnOk = view.findViewById(R.id.btnOk);
        fileName.setText(gifModel.getVideoName());
        fileDate.setText(gifModel.getDate());
        // Shows the extension including the dot, e.g. "clip.gif" gives ".gif". Names built in this
        // class end in ".gif", so a dot is present.
        fileFormate.setText(gifModel.getVideoName().substring(gifModel.getVideoName().lastIndexOf(".")));
        fileSize.setText(gifModel.getSize());
        fileLocation.setText(gifModel.getVideoPath());
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                    bottomSheetDialog.dismiss();
                }
            }
        });
        bottomSheetDialog.show();
    }

    /**
     * Each row's handler gets the sheet so it can close it; rename, delete and details also get
     * the activity, and share does not.
     */
    public void showOptionDialog(Activity activity, VideoModel gifModel) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_menu, null);
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext(), R.style.MyBottomSheetDialogTheme);
        bottomSheetDialog.setContentView(view);

        final LinearLayout rename = view.findViewById(R.id.relRename);
        final LinearLayout delete = view.findViewById(R.id.relDelete);
        final LinearLayout share = view.findViewById(R.id.relShare);
        final LinearLayout details = view.findViewById(R.id.relInfo);
        LinearLayout relCancel = view.findViewById(R.id.relCancel);

        relCancel.setOnClickListener(new GifDismissClick(bottomSheetDialog));
        rename.setOnClickListener(new GifRenameClick(this, bottomSheetDialog, activity, gifModel));
        delete.setOnClickListener(new GifDeleteClick(this, bottomSheetDialog, activity, gifModel));
        share.setOnClickListener(new GifShareClick(this, bottomSheetDialog, gifModel));
        details.setOnClickListener(new GifDetailsClick(this, bottomSheetDialog, activity, gifModel));
        bottomSheetDialog.show();
    }

    /**
     * The user types a bare name and ".gif" is appended, so "party" becomes folderPath/party.gif.
     */
    public void showRenameDialog(Activity activity, VideoModel video) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.bottom_text_rename_dialog, null);

        final BottomSheetDialog renameDialog = new BottomSheetDialog(getContext(), R.style.MyBottomSheetDialogTheme);
        renameDialog.setContentView(view);

        final EditText renameView = view.findViewById(R.id.edRename);
        final MaterialCardView cancel = view.findViewById(R.id.lcancelRename);
        final MaterialCardView save = view.findViewById(R.id.lSaveRename);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (renameDialog != null && renameDialog.isShowing()) {
                    renameDialog.dismiss();
                }
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.Q)
            public void onClick(View v) {
                String newName = renameView.getText().toString();
                // An empty name only shows a toast. Execution then reaches the dismiss at the end,
                // so the dialog still closes.
                if (TextUtils.isEmpty(newName)) {
                    Toast.makeText(activity, "Enter Image Name", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        File file = video.getVideoFile();
                        File desFile = new File(folderPath, newName + ".gif");
                        if (desFile.exists()) {
                            Toast.makeText(activity, "File name already exists", Toast.LENGTH_SHORT).show();
                            // keep the dialog open so another name can be entered
                            return;
                        } else {
                            // Renaming is not tried when the source file is already gone, and that
                            // case is reported like any failed renameTo.
                            boolean isRename = (file.exists()) ? file.renameTo(desFile) : false;
                            if (isRename) {
                                Toast.makeText(activity, "Renamed", Toast.LENGTH_SHORT).show();
                                int index = gifList.indexOf(video);
                                // A new model is built from the renamed file rather than edited in
                                // place. Duration may be "" here, since the "00:01" fallback from
                                // the scan is not applied.
                                VideoModel model = new VideoModel();
                                model.setVideoName(desFile.getName());
                                model.setVideoFile(desFile);
                                model.setVideoPath(desFile.getPath());
                                model.setDuration(getDuration(desFile));
                                model.setSize(MediaUtils.formatFileSize(desFile.length()));
                                model.setDate(Utils.simpleDateFormat.format(desFile.lastModified()));
                                // Puts the new model at the old one's position, which keeps the
                                // date sort order without sorting again.
                                gifList.set(index, model);
                                if (gifAdapter != null) {
                                    gifAdapter.notifyDataSetChanged();
                                }
                            } else {
                                Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Closes the sheet after success, failure, an empty name or an exception. Only the
                // name-exists branch returns before this line.
                renameDialog.dismiss();
            }
        });
        renameDialog.show();
    }

}
