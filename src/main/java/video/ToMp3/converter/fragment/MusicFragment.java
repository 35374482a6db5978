/*
 * Lists the .mp3 files in the app-named folder under the public Downloads directory and lets the
 * user play, rename, delete, share or inspect each one. onCreateView inflates the layout, initView
 * finds the list and empty view, and setOnClick stores the folder path and calls getMusic, which
 * builds one MusicData per file and attaches a MyMusicAdapter. The adapter calls back into
 * onMusicClick and onMenuClick, and the menu sheet gives each option a click handler built from
 * this fragment, the sheet and the track. The musicData list and musicAdapter are shared state:
 * delete and rename change the list in place and then notify the adapter.
 */
package video.ToMp3.converter.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.card.MaterialCardView;

import app.sheet.MusicDeleteClick;
import app.sheet.MusicRenameClick;
import app.sheet.MusicShareClick;
import app.sheet.MusicDismissClick;
import app.sheet.MusicDetailsClick;

import java.io.File;
import java.util.ArrayList;

import video.ToMp3.converter.Model.MusicData;
import video.ToMp3.converter.Other.MediaUtils;
import video.ToMp3.converter.Other.Utils;
import video.ToMp3.converter.R;
import video.ToMp3.converter.adapter.MyMusicAdapter;

public class MusicFragment extends Fragment implements MyMusicAdapter.ItemClickListener {
    public static final int DEFAULT_INDEX = 0;
    /**
     * The one player used by the play sheet. showPlaySong releases any previous player and makes a
     * new one, and the sheet's cancel button releases it and sets this field to null.
     */
    public MediaPlayer mediaPlayer;
    public MyMusicAdapter musicAdapter;
    /**
     * Backing list passed to the adapter. getMusic replaces it with a new list, while
     * showDeleteDialog and showRenameDialog edit it in place so the adapter keeps seeing the same
     * list.
     */
    public ArrayList<MusicData> musicData = new ArrayList<>();
    public TextView noAudioView;
    public RecyclerView audioRecyclerView;
    public View rootView;
    /**
     * Set by setOnClick to the same Downloads folder that getMusic reads, and used by
     * showRenameDialog as the target folder for renamed files.
     */
    public String folderPath = "";

    public MusicFragment() {
    }

    private void getMusic() {
        this.musicData = new ArrayList<>();
        if (getActivity() != null) {
            // listFiles returns null when the folder is missing or can't be read, and the null
            // check below then leaves the list empty.
            File[] listFiles = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), getActivity().getResources().getString(R.string.app_name)).listFiles();
            if (listFiles != null) {
                for (int i = 0; i < listFiles.length; i++) {
                    File file = listFiles[i];
                    // The extension test lowercases the name first, so "Song.MP3" is included.
                    // Every other file is skipped.
                    if (file.getName().toLowerCase().endsWith(".mp3")) {
                        MusicData track = new MusicData();
                        track.setTrack_data(file.getPath());

                        // When the first read succeeds, getDuration runs a second time to fill the
                        // field. An unreadable duration is shown as "00:01" rather than as an
                        // empty string.
                        if (getDuration(file).isEmpty()) {
                            track.setDuration("00:01");
                        } else {
                            track.setDuration(getDuration(file));
                        }
                        track.setTrack_displayName(file.getName());
                        track.setSize(MediaUtils.formatFileSize(file.length()));
                        track.setDate(Utils.simpleDateFormat.format(file.lastModified()));
                        this.musicData.add(track);
                    }
                }
            }
            // With no tracks the empty view is shown and no new adapter is built. The setAdapter
            // call below then passes whatever musicAdapter currently holds.
            if (this.musicData.size() == 0) {
                this.noAudioView.setVisibility(View.VISIBLE);
            } else {
                this.musicAdapter = new MyMusicAdapter(getContext(), this.musicData, this);
            }
            this.audioRecyclerView.setAdapter(this.musicAdapter);
        }
    }

    private void initView() {
        this.audioRecyclerView = this.rootView.findViewById(R.id.rvAudioList);
        this.noAudioView = this.rootView.findViewById(R.id.llNoAudio);
    }

    private void setOnClick() {
        // The layout manager and folderPath are set before getMusic. Renames later depend on
        // folderPath being the folder that was listed.
        this.audioRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.folderPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), getActivity().getResources().getString(R.string.app_name)).toString();
        getMusic();
    }

    /**
     * Always returns three fields. For example, 3,725,000 ms gives 3,725,000 / 3,600,000 = 1 hour,
     * 62 % 60 = 2 minutes and (3,725,000 % 60,000) / 1000 = 5 seconds, so "01:02:05". 65,000 ms
     * gives "00:01:05".
     */
    public String formatDuration(long duration) {
        int milliseconds = (int) duration;
        int hours = milliseconds / 3600000;
        int minutes = milliseconds / 60000 % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, (milliseconds % 60000) / 1000);
    }

    /**
     * Returns "mm:ss" below one hour and "hh:mm:ss" from one hour up, so 65,000 ms gives "01:05".
     * Any failure returns an empty string, such as a file with no duration key, where parseLong
     * throws on the null value. The retriever is released in the finally block either way.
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
        } catch (Exception unused) {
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
        this.rootView = layoutInflater.inflate(R.layout.fragment_music, viewGroup, false);
        initView();
        setOnClick();
        return this.rootView;
    }

    @Override
    public void onMenuClick(MusicData track, int i) {
        // The tapped row's track is passed on, so the option sheet and every action started from
        // it work on that same MusicData object.
        showOptionDialog(getActivity(), track);
    }

    @Override
    public void onMusicClick(MusicData track, int i) {
        // showPlaySong reports a track that can't be played with a toast.
        try {
            showPlaySong(getActivity(), track.getTrack_data());
        } catch (Exception unused) {
        }
    }

    public void shareAudio(MusicData track) {
        Uri uriForFile = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", new File(track.getTrack_data()));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_TEXT, "Create By : Video to MP3 converter \n\n https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
        intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
        startActivity(Intent.createChooser(intent, "Share Audio"));
    }

    /**
     * A plain Dialog styled with the bottom-sheet theme. The delete button removes the file and
     * its row, and the cancel button only closes the dialog.
     */
    public void showDeleteDialog(Activity activity, MusicData track) {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.dialog_delete, null);
        Dialog deleteDialog = new Dialog(getContext(), R.style.MyBottomSheetDialogTheme);
        deleteDialog.setContentView(inflate);
        TextView textView = inflate.findViewById(R.id.txtCancel);
        inflate.findViewById(R.id.txtDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The file is removed from disk first, then its entry is removed from the backing
                // list by object equality. A file that can't be deleted keeps its row.
                if (new File(track.getTrack_data()).delete()) {
                    MusicFragment.this.musicData.remove(track);
                    // notifyDataSetChanged redraws the whole list because the removed row's
                    // position is not tracked.
                    MusicFragment.this.musicAdapter.notifyDataSetChanged();
                }
                if (deleteDialog != null && deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }
            }
        });
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deleteDialog != null && deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }
            }
        });
        deleteDialog.show();
    }

    /**
     * Fills a bottom sheet from fields stored when the track was listed or renamed, without
     * reading the file again.
     */
    public void showDetailsDialog(Activity activity, MusicData track) {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.details_dialog, null);
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext(), R.style.MyBottomSheetDialogTheme);
        bottomSheetDialog.setContentView(inflate);
        TextView txtFileName = inflate.findViewById(R.id.txtFileName);
        TextView txtFileLocation = inflate.findViewById(R.id.txtFileLocation);
        TextView txtFileSize = inflate.findViewById(R.id.txtFileSize);
        TextView txtFileDate = inflate.findViewById(R.id.txtFileDate);
        TextView txtFileFormat = inflate.findViewById(R.id.txtFileFormate);
        TextView btnOk = inflate.findViewById(R.id.btnOk);
        txtFileName.setText(track.getTrack_displayName());
        txtFileDate.setText(track.getDate());
        // Every entry in musicData ends in .mp3, either from the filter in getMusic or from the
        // suffix added in showRenameDialog, so lastIndexOf finds a dot. For example, "song.mp3"
        // gives ".mp3".
        txtFileFormat.setText(track.getTrack_displayName().substring(track.getTrack_displayName().lastIndexOf(".")));
        txtFileSize.setText(track.getSize());
        txtFileLocation.setText(track.getTrack_data());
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

    /**
     * Each option row gets its own listener object built with this fragment, the sheet and the
     * track, plus the activity for rename, delete and details. The cancel row gets only the sheet.
     */
    public void showOptionDialog(Activity activity, MusicData track) {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.dialog_menu, null);
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext(), R.style.MyBottomSheetDialogTheme);
        bottomSheetDialog.setContentView(inflate);
        LinearLayout relRename = inflate.findViewById(R.id.relRename);
        LinearLayout relDelete = inflate.findViewById(R.id.relDelete);
        LinearLayout relShare = inflate.findViewById(R.id.relShare);
        LinearLayout relDetails = inflate.findViewById(R.id.relInfo);
        inflate.findViewById(R.id.relCancel).setOnClickListener(new MusicDismissClick(bottomSheetDialog));
        relRename.setOnClickListener(new MusicRenameClick(this, bottomSheetDialog, activity, track));
        relDelete.setOnClickListener(new MusicDeleteClick(this, bottomSheetDialog, activity, track));
        relShare.setOnClickListener(new MusicShareClick(this, bottomSheetDialog, track));
        relDetails.setOnClickListener(new MusicDetailsClick(this, bottomSheetDialog, activity, track));
        bottomSheetDialog.show();
    }

    /**
     * Any exception during setup, such as an unreadable path in setDataSource or prepare, skips
     * the sheet and shows the toast in the catch block.
     */
    public void showPlaySong(Activity activity, String trackData) {
        try {
            // A new player replaces the field on every call, after the previous one is released.
            // The synchronous prepare makes playback ready before the dialog opens.
            if (this.mediaPlayer != null) {
                this.mediaPlayer.release();
            }
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setDataSource(trackData);
            this.mediaPlayer.prepare();
            this.mediaPlayer.setLooping(false);
            View inflate = LayoutInflater.from(getContext()).inflate(R.layout.music_play_dialog, null);
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext(), R.style.MyBottomSheetDialogTheme);
            bottomSheetDialog.setContentView(inflate);
            // Back and outside touches can't close the sheet, so only the cancel button closes it,
            // and that button also stops playback, its ticks and the player.
            bottomSheetDialog.setCancelable(false);
            TextView btnCancelMusic = inflate.findViewById(R.id.btnCancelMusic);
            TextView songName = inflate.findViewById(R.id.DialogsongName);
            TextView songDuration = inflate.findViewById(R.id.DialogsongDuration);
            final ImageView imageView = inflate.findViewById(R.id.ivPlayDialogMusic);
            final SeekBar seekBar = inflate.findViewById(R.id.seekBarMusic);
            // The duration comes from a second player created from the same path, released once
            // read.
            MediaPlayer durationPlayer = MediaPlayer.create(getContext(), Uri.parse(trackData));
            int duration = durationPlayer.getDuration();
            durationPlayer.release();
            songName.setText(new File(trackData).getAbsolutePath());
            songDuration.setText(formatDuration(duration));
            // The bar counts whole seconds. A 185,400 ms track gives a max of 185, and each tick
            // sets progress to the current position divided by 1000.
            seekBar.setMax(duration / 1000);
            // Shared by the cancel button and the play button, so that cancel can remove the
            // pending tick runnables posted through it.
            final Handler handler = new Handler();
            btnCancelMusic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Callbacks are removed before the player is released, so no pending tick runs
                    // after release.
                    handler.removeCallbacksAndMessages(null);
                    if (MusicFragment.this.mediaPlayer != null && MusicFragment.this.mediaPlayer.isPlaying()) {
                        MusicFragment.this.mediaPlayer.stop();
                    }
                    if (MusicFragment.this.mediaPlayer != null) {
                        MusicFragment.this.mediaPlayer.release();
                        MusicFragment.this.mediaPlayer = null;
                    }
                    if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                        bottomSheetDialog.dismiss();
                    }
                }
            });
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Playback does not start when the sheet opens; the first tap starts it.
                    // Resuming after a pause resets the bar to 0, but the player carries on from
                    // where it paused until the next tick moves the bar.
                    if (MusicFragment.this.mediaPlayer.isPlaying()) {
                        imageView.setImageResource(R.drawable.play);
                        MusicFragment.this.mediaPlayer.pause();
                    } else {
                        // This programmatic setProgress reaches onProgressChanged with fromUser
                        // false, so it does not seek the player back to the start.
                        seekBar.setProgress(0);
                        imageView.setImageResource(R.drawable.pause);
                        MusicFragment.this.mediaPlayer.start();
                        // Runs once right away on the UI thread, then reposts itself every 1000 ms
                        // through the sheet's handler, which first drops the tick of an earlier
                        // play and stops them all when the sheet closes. The bar moves only while
                        // the player is playing.
                        handler.removeCallbacksAndMessages(null);
                        MusicFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (MusicFragment.this.mediaPlayer != null && MusicFragment.this.mediaPlayer.isPlaying()) {
                                    seekBar.setProgress(MusicFragment.this.mediaPlayer.getCurrentPosition() / 1000);
                                }
                                handler.postDelayed(this, 1000);
                            }
                        });
                    }
                }
            });
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only drags by the user seek, so the once-a-second progress updates don't
                    // feed back into the player. A drag to 42 seeks to 42,000 ms.
                    if (MusicFragment.this.mediaPlayer != null && fromUser) {
                        MusicFragment.this.mediaPlayer.seekTo(progress * 1000);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            // The sheet opens only after the player has been prepared and the duration read.
            bottomSheetDialog.show();
        } catch (Exception unused) {
            Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Renames the track's file within folderPath and replaces its row with fresh metadata. The
     * cancel card only closes the sheet.
     */
    public void showRenameDialog(final Activity activity, final MusicData track) {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.bottom_text_rename_dialog, null);
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext(), R.style.MyBottomSheetDialogTheme);
        bottomSheetDialog.setContentView(inflate);
        final EditText editText = inflate.findViewById(R.id.edRename);
        MaterialCardView materialCardView = inflate.findViewById(R.id.lcancelRename);
        MaterialCardView materialCardView2 = inflate.findViewById(R.id.lSaveRename);
        materialCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                    bottomSheetDialog.dismiss();
                }
            }
        });
        materialCardView2.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.Q)
            @Override
            public void onClick(View view) {
                String newName = editText.getText().toString();
                // An empty name shows a toast, and the sheet still closes below.
                if (TextUtils.isEmpty(newName)) {
                    Toast.makeText(activity, "Enter Image Name", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        File file = new File(track.getTrack_data());
                        // The new file is always placed in folderPath with ".mp3" appended, so
                        // typing "mix" gives "<folder>/mix.mp3". A name already taken shows a
                        // toast and returns before the dismiss, which leaves the sheet open for
                        // another try.
                        File file2 = new File(folderPath, newName + ".mp3");
                        if (file2.exists()) {
                            Toast.makeText(activity, "File name already exists", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        boolean renamed = false;
                        // A missing source file leaves renamed false and falls through to the
                        // error toast.
                        if (file.exists()) {
                            renamed = file.renameTo(file2);
                        }
                        if (renamed) {
                            Toast.makeText(activity, "Renamed", Toast.LENGTH_SHORT).show();
                            // The old entry's position is kept, and a new MusicData built from the
                            // renamed file replaces it there, so the row order stays the same.
                            int indexOf = MusicFragment.this.musicData.indexOf(track);
                            MusicData renamedTrack = new MusicData();
                            renamedTrack.setTrack_displayName(file2.getName());
                            renamedTrack.setTrack_data(file2.getPath());

                            // The duration is stored exactly as getDuration returns it, so an
                            // unreadable file shows an empty duration here, not the "00:01" that
                            // getMusic uses.
                            renamedTrack.setDuration(MusicFragment.this.getDuration(file2));

                            renamedTrack.setSize(MediaUtils.formatFileSize(file2.length()));
                            renamedTrack.setDate(Utils.simpleDateFormat.format(file2.lastModified()));
                            MusicFragment.this.musicData.set(indexOf, renamedTrack);
                            if (MusicFragment.this.musicAdapter != null) {
                                MusicFragment.this.musicAdapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // A failure in renaming or rebuilding the entry is only printed, and the
                        // sheet is still dismissed below.
                        e.printStackTrace();
                    }
                }
                // Reached after an empty name, a success or a failed rename, but not after the
                // name-exists return above.
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                    bottomSheetDialog.dismiss();
                }
            }
        });
        bottomSheetDialog.show();
    }
}
