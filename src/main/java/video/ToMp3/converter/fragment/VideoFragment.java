/*
 * Lists the .mp4 files in a folder named after the app under the public Downloads directory as a
 * two-column grid, and offers play, rename, delete, share and details actions for each.
 * onCreateView finds the views, then setOnClick sets the folder path, empties the shared
 * MyCreationActivity.videoList, shows a progress dialog and starts getAllVideo on a worker thread.
 * getAllVideo builds one VideoModel per file, sorts them newest first and posts back to the main
 * thread, which publishes the list and attaches the adapter. Delete and rename edit that shared
 * static list in place and then notify the adapter, so they rely on the scan having finished.
 */
package video.ToMp3.converter.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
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

import app.sheet.VideoDeleteClick;
import app.sheet.VideoDetailsClick;
import app.sheet.VideoDismissClick;
import app.sheet.VideoRenameClick;
import app.sheet.VideoShareClick;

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
import video.ToMp3.converter.activity.MyCreationActivity;
import video.ToMp3.converter.activity.VideoPlayActivity;
import video.ToMp3.converter.adapter.MyVideoListAdapter;

/**
 * The adapter reports taps through ItemClickListener, passing the tapped model and its position;
 * the position is not used here.
 */
public class VideoFragment extends Fragment implements MyVideoListAdapter.ItemClickListener {
    public static final int DEFAULT_VALUE = 0;
    public RecyclerView videoListView;
    /**
     * Set in setOnClick before the scan starts; both the scan and the rename dialog build file
     * paths from it.
     */
    public String folderPath = "";
    /**
     * Stays null until a scan finds at least one video, because an empty result never builds an
     * adapter.
     */
    public MyVideoListAdapter videoAdapter;
    public View rootView;
    public ProgressDialog progressDialog;
    public TextView noVideoText;

    private void getAllVideo() {
        // listFiles returns null when the folder does not exist or cannot be read, and that case
        // skips straight to publishing an empty list.
        File[] files = new File(folderPath).listFiles();
        // Runs on a worker thread: it fills its own list, with its own date format, and the UI
        // thread takes both over at the end.
        ArrayList<VideoModel> videoList = new ArrayList<>();
        DateFormat listDateFormat = new SimpleDateFormat(Utils.simpleDateFormat.toPattern());

        if (files != null) {
            for (File file : files) {

                // The extension test ignores case, so "CLIP.MP4" is listed as well as "clip.mp4".
                if (file.getName().toLowerCase().endsWith(".mp4")) {
                    VideoModel videoModel = new VideoModel();
                    videoModel.setVideoPath(file.getPath());
                    // An empty string from getDuration means the metadata could not be read, and
                    // the entry then shows "00:01" instead of a blank.
                    videoModel.setDuration(getDuration(file).isEmpty() ? "00:01" : getDuration(file));
                    videoModel.setVideoFile(file);
                    videoModel.setVideoName(file.getName());
                    // The size is stored as display text, so it is worked out once per scan rather
                    // than on every bind.
                    videoModel.setSize(MediaUtils.formatFileSize(file.length()));
                    videoModel.setDate(listDateFormat.format(file.lastModified()));
                    videoList.add(videoModel);
                }
            }
            // Newest first
            Collections.sort(videoList, new Comparator<VideoModel>() {
                // The comparator parses the stored date text back into dates with its own fixed
                // pattern, so the text written by the scan and by rename must match this pattern.
                public DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

                @Override
                public int compare(VideoModel start, VideoModel end) {
                    try {
                        // Comparing end against start, rather than start against end, reverses the
                        // natural order so that later dates come first.
                        return this.dateFormat.parse(end.getDate()).compareTo(this.dateFormat.parse(start.getDate()));
                    } catch (ParseException unused) {
                        // A date that cannot be parsed makes the pair compare as equal, so
                        // Collections.sort, being stable, leaves those two in their scan order.
                        return 0;
                    }
                }
            });
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            // A fragment that has left its activity meanwhile shows nothing.
            if (!isAdded()) return;
            MyCreationActivity.videoList = videoList;
            // With nothing found the adapter is not rebuilt, so setAdapter below receives whatever
            // videoAdapter already holds, which is null on the first scan.
            if (MyCreationActivity.videoList.size() == 0) {
                noVideoText.setVisibility(View.VISIBLE);
            } else {
                videoAdapter = new MyVideoListAdapter(getContext(), MyCreationActivity.videoList, this);
            }
            // The scan has run to completion on its worker thread before the dialog is dismissed.
            progressDialog.dismiss();
            videoListView.setAdapter(videoAdapter);
        });
    }

    private void initView() {
        videoListView = rootView.findViewById(R.id.rvVideoList);
        noVideoText = rootView.findViewById(R.id.llNoVideo);
    }

    private void setOnClick() {
        videoListView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // The folder is Downloads/<app_name string>, resolved again on each view creation.
        folderPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), getActivity().getResources().getString(R.string.app_name)).toString();
        // The list is emptied before each scan; getAllVideo hands over a new one when it is done.
        MyCreationActivity.videoList = new ArrayList<>();
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Getting Video....");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // The scan reads every file's metadata, so it runs off the UI thread while the dialog
        // shows.
        new Thread(this::getAllVideo).start();
    }

    /**
     * Returns mm:ss, or hh:mm:ss once there is an hour, or an empty string on any failure. For
     * example, 3725000 ms is 3725 s, giving minutes 62 % 60 = 2, hours 1 and seconds 5, so
     * "01:02:05"; 125000 ms gives "02:05".
     */
    public String getDuration(File file) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(file.getPath());
            // The duration is in milliseconds
            long durationMs = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            long totalSeconds = durationMs / 1000;
            long minutes = (totalSeconds / 60) % 60;
            // The hour field wraps at 24, so 90000 s (25 hours) shows hour 01.
            long hours = (totalSeconds / 60 / 60) % 24;
            if (hours == 0) {
                return String.format("%02d:%02d", minutes, totalSeconds % 60);
            }
            return String.format("%02d:%02d:%02d", hours, minutes, totalSeconds % 60);
        } catch (Exception unused) {
            // This also covers a file with no duration key, because Long.parseLong throws
            // NumberFormatException on a null string.
            return "";
        } finally {
            try {
                // The retriever is released on success and on failure; a failure while releasing
                // is only logged.
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.fragment_video, viewGroup, false);
        initView();
        setOnClick();
        return rootView;
    }

    @Override
    public void onMenuClick(VideoModel videoModel, int i) {
        showOptionDialog(getActivity(), videoModel);
    }

    @Override
    public void onVideoClick(VideoModel videoModel, int i) {
        Intent intent;
        try {
            // Names starting with "VIDEO_SPLIT" open in any external video viewer through a
            // content URI, and the read grant lets that app open the private file URI; all other
            // names play in VideoPlayActivity, which receives the raw path under "URL".
            if (videoModel.getVideoName().startsWith("VIDEO_SPLIT")) {
                Uri uriForFile = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", new File(videoModel.getVideoPath()));
                intent = new Intent(Intent.ACTION_VIEW, uriForFile);
                intent.setDataAndType(uriForFile, "video/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent = new Intent(getContext(), VideoPlayActivity.class);
                intent.putExtra("URL", videoModel.getVideoPath());
            }
            // Any exception, such as no app being able to handle the view intent, leaves the tap
            // without effect.
            startActivity(intent);
        } catch (Exception unused) {
        }
    }

    public void shareVideo(VideoModel videoModel) {
        // The authority must match the FileProvider declared for this package, or getUriForFile
        // throws.
        Uri uriForFile = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", videoModel.getVideoFile());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        // The share carries both a text line built from the package name and the video stream, and
        // a chooser lets the user pick the target app.
        intent.putExtra(Intent.EXTRA_TEXT, "Create By : Video to MP3 converter \n\n https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
        intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
        startActivity(Intent.createChooser(intent, "Share Video"));
    }

    public void showDeleteDialog(Activity activity, VideoModel videoModel) {
        // A plain Dialog is used here, styled with the same theme as the bottom sheets used
        // elsewhere.
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.dialog_delete, null);
        Dialog dialog = new Dialog(getContext(), R.style.MyBottomSheetDialogTheme);
        dialog.setContentView(inflate);
        TextView textView = inflate.findViewById(R.id.txtCancel);
        TextView txtDelete = inflate.findViewById(R.id.txtDelete);
        txtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A file that can't be deleted keeps its entry.
                if (videoModel.getVideoFile().delete()) {
                    // Removal happens only after the file is gone, so the list never drops an
                    // entry whose file still exists; notifyDataSetChanged redraws the whole grid.
                    MyCreationActivity.videoList.remove(videoModel);
                    videoAdapter.notifyDataSetChanged();
                }
                // The dialog closes whether or not the delete succeeded.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    public void showDetailsDialog(Activity activity, VideoModel videoModel) {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.details_dialog, null);
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext(), R.style.MyBottomSheetDialogTheme);
        bottomSheetDialog.setContentView(inflate);
        TextView txtFileName = inflate.findViewById(R.id.txtFileName);
        TextView txtFileLocation = inflate.findViewById(R.id.txtFileLocation);
        TextView txtFileSize = inflate.findViewById(R.id.txtFileSize);
        TextView txtFileDate = inflate.findViewById(R.id.txtFileDate);
        TextView txtFileFormat = inflate.findViewById(R.id.txtFileFormate);
        TextView btnOk = inflate.findViewById(R.id.btnOk);
        txtFileName.setText(videoModel.getVideoName());
        txtFileDate.setText(videoModel.getDate());
        // Shows the extension with its dot, for example ".mp4" for "clip.mp4"; scanned and renamed
        // names always end in ".mp4", so a dot is present.
        txtFileFormat.setText(videoModel.getVideoName().substring(videoModel.getVideoName().lastIndexOf(".")));
        txtFileSize.setText(videoModel.getSize());
        txtFileLocation.setText(videoModel.getVideoPath());
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                    bottomSheetDialog.dismiss();
                }
            }
        });
        bottomSheetDialog.show();
    }

    public void showOptionDialog(Activity activity, VideoModel videoModel) {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.dialog_menu, null);
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext(), R.style.MyBottomSheetDialogTheme);
        bottomSheetDialog.setContentView(inflate);
        LinearLayout relRename = inflate.findViewById(R.id.relRename);
        LinearLayout relDelete = inflate.findViewById(R.id.relDelete);
        LinearLayout relShare = inflate.findViewById(R.id.relShare);
        LinearLayout relDetails = inflate.findViewById(R.id.relInfo);
        LinearLayout relCancel = inflate.findViewById(R.id.relCancel);
        relCancel.setOnClickListener(new VideoDismissClick(bottomSheetDialog));
        // Each row handler is given this fragment together with the sheet and the model, and the
        // activity where its constructor takes one.
        relRename.setOnClickListener(new VideoRenameClick(this, bottomSheetDialog, activity, videoModel));
        relDelete.setOnClickListener(new VideoDeleteClick(this, bottomSheetDialog, activity, videoModel));
        relShare.setOnClickListener(new VideoShareClick(this, bottomSheetDialog, videoModel));
        relDetails.setOnClickListener(new VideoDetailsClick(this, bottomSheetDialog, activity, videoModel));
        bottomSheetDialog.show();
    }

    public void showRenameDialog(Activity activity, VideoModel videoModel) {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.bottom_text_rename_dialog, null);
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext(), R.style.MyBottomSheetDialogTheme);
        bottomSheetDialog.setContentView(inflate);
        EditText editRenameText = inflate.findViewById(R.id.edRename);
        MaterialCardView cancelRename = inflate.findViewById(R.id.lcancelRename);
        MaterialCardView saveRename = inflate.findViewById(R.id.lSaveRename);
        cancelRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                    bottomSheetDialog.dismiss();
                }
            }
        });
        saveRename.setOnClickListener(new View.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.Q)
            public void onClick(View view) {
                String newName = editRenameText.getText().toString();
                // An empty name shows a toast and then still reaches the dismiss at the end, so
                // the sheet closes.
                if (TextUtils.isEmpty(newName)) {
                    Toast.makeText(activity, "Enter Image Name", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        File videoFile = videoModel.getVideoFile();
                        // ".mp4" is appended to the typed name and the file stays in the scanned
                        // folder, so "trip" becomes <folderPath>/trip.mp4.
                        File file = new File(folderPath, newName + ".mp4");
                        if (file.exists()) {
                            Toast.makeText(activity, "File name already exists", Toast.LENGTH_SHORT).show();
                            // Returning here skips the dismiss at the end, so the sheet stays open
                            // for another name.
                            return;
                        }
                        // renameTo runs only when the source still exists; a missing source or a
                        // failed rename both end in the error toast.
                        boolean renameTo = videoFile.exists() ? videoFile.renameTo(file) : false;
                        if (renameTo) {
                            Toast.makeText(activity, "Renamed", Toast.LENGTH_SHORT).show();
                            // The position of the old entry is looked up so that the new model can
                            // take its place.
                            int indexOf = MyCreationActivity.videoList.indexOf(videoModel);
                            VideoModel renamedModel = new VideoModel();
                            renamedModel.setVideoName(file.getName());
                            renamedModel.setVideoFile(file);
                            renamedModel.setVideoPath(file.getPath());
                            // Unlike the scan, no "00:01" fallback is applied here, so an
                            // unreadable duration is stored as an empty string.
                            renamedModel.setDuration(getDuration(file));
                            renamedModel.setSize(MediaUtils.formatFileSize(file.length()));
                            // Same form as the scan's, which the sort comparator's pattern parses.
                            renamedModel.setDate(Utils.simpleDateFormat.format(file.lastModified()));
                            // The entry keeps its position and the list is not re-sorted, even
                            // though the rename may change the modified time.
                            MyCreationActivity.videoList.set(indexOf, renamedModel);
                            if (videoAdapter != null) {
                                videoAdapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reached after success, after a failed rename, after an exception and after an
                // empty name, so every path except the duplicate-name check closes the sheet.
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.show();
    }
}
