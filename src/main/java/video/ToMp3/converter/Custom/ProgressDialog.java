/*
 * Runs FFmpeg commands asynchronously behind a non-cancelable bottom-sheet progress bar and hands
 * each job's end to MainActivity's UI-action queue. CommandDialog and CommandDialogSplit share one
 * order: showDailog resets library statistics and shows the sheet, setActive registers a
 * statistics callback bound to this instance, then outputPath, totalDuration and executionId are
 * stored. handleStatistics turns elapsed job time into a percentage for setProg, and the cancel
 * card uses outputPath and executionId to delete the partial output and stop the job. getNewPath
 * and getNewMusicPath copy inputs with a space or hyphen in the path to generated names.
 */
package video.ToMp3.converter.Custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.card.MaterialCardView;

import app.progress.ProgressResultCallable;
import app.progress.PreviewUpdateCallable;
import app.progress.StatisticsCallbackImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.channels.FileChannel;

import video.ToMp3.converter.Other.Utils;
import video.ToMp3.converter.R;
import video.ToMp3.converter.activity.CompletedActivity;
import video.ToMp3.converter.activity.MainActivity;

public class ProgressDialog {
    public static String finalOutPut;
    public Activity activity;
    public Dialog downloadDialog;
    public View dialogView;
    public BottomSheetDialog bottomSheetDialog;
    public ProgressBar progressBar;
    public TextView percentageText;
    private Statistics statistics;
    /**
     * Expected length of the running job, in the same unit as Statistics.getTime; it is the
     * divisor for the percentage.
     */
    public int totalDuration;
    /**
     * Id returned by executeAsync; it stays 0 until a job starts, which the cancel handler checks.
     */
    public long executionId;
    /**
     * File written by the current job; deleted on cancel and handed on by the split submit
     * listener.
     */
    public String outputPath;
    public MaterialCardView cancelCard;


    public ProgressDialog(Activity activity) {
        this.activity = activity;


        downloadDialog = new Dialog(activity, R.style.UploadDialog);
        downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        downloadDialog.setCancelable(false);
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.setContentView(R.layout.dialog_downloading);
        downloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        dialogView = LayoutInflater.from(this.activity).inflate(R.layout.bottom_download_dialog, null);
        // Back press and outside touches cannot close the sheet, so it stays up until code
        // dismisses it, as dismissDialog and the cancel card do.
        bottomSheetDialog = new BottomSheetDialog(this.activity, R.style.MyBottomSheetDialogTheme);
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.setCanceledOnTouchOutside(false);
        bottomSheetDialog.setContentView(dialogView);
        progressBar = dialogView.findViewById(R.id.progressBar);
        TextView btnCancel = dialogView.findViewById(R.id.btnCancel);
        RelativeLayout relDownload = dialogView.findViewById(R.id.relDownload);
        percentageText = dialogView.findViewById(R.id.txtPercentage);

        cancelCard = dialogView.findViewById(R.id.cardCan);
        LinearLayout linerDownload = dialogView.findViewById(R.id.linerDownload);


        // Builds a File from outputPath, so it relies on an earlier CommandDialog,
        // CommandDialogSplit or CommandDialogSplitSubmit call having set that field.
        cancelCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                    bottomSheetDialog.dismiss();
                }
                // Once Utils.progressCancelled is nonzero, later showDailog calls post MainActivity.runnable.
                Utils.progressCancelled = 1;
                File file = new File(outputPath);
                if (file.exists()) {
                    file.delete();
                }
                // An executionId of 0 means no job was started through this instance; otherwise
                // the specific execution is cancelled first, then every running execution through
                // the no-argument cancel.
                if (executionId != 0) {
                    FFmpeg.cancel(executionId);
                    FFmpeg.cancel();
                }
                killProgress(activity);

            }
        });

    }

    /**
     * Values above 100 are dropped, so a reported time past totalDuration leaves the bar at its
     * last value; for example 10500 of 10000 gives 105 and is ignored.
     */
    public void setProg(int i) {
        if (i <= 100) {
            progressBar.setProgress(i);
            percentageText.setText((i) + "%");
        }
    }

    public void dismissDialog() {

        if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
            bottomSheetDialog.dismiss();
    }

    /**
     * Config.resetStatistics clears what the library kept from an earlier job, and the field is
     * nulled to match, before the sheet appears.
     */
    public void showDailog() {
        if (Utils.progressCancelled != 0) {
            MainActivity.handler.postDelayed(MainActivity.runnable, 250);
        }
        statistics = null;
        Config.resetStatistics();
        bottomSheetDialog.show();
    }

    private void setActive() {
        enableStatisticsCallback();
    }

    /**
     * time is truncated for totalDuration, so 12.9 becomes 12; it must use the same unit as
     * Statistics.getTime and be nonzero for handleStatistics. If executeAsync throws, the sheet is
     * dismissed and executionId keeps its previous value.
     */
    public void CommandDialog(String[] cmd, final String mode, float time, final String path) {

        showDailog();


        setActive();
        outputPath = path;
        totalDuration = (int) time;
        try {
            executionId = FFmpeg.executeAsync(cmd, new CommandCallback(this, mode, path));


        } catch (Exception e) {
            dismissDialog();
        }
    }

    /**
     * Same sequence as CommandDialog, but the end callback carries the preview VideoViews, output
     * label and submit card so the finished split can be shown in place.
     */
    public void CommandDialogSplit(String[] cmd, final String mode, float time, final String path, final VideoView ivScreenVideo, final VideoView videoView, final MaterialCardView submits, final TextView txtOut) {

        showDailog();

        setActive();
        outputPath = path;
        totalDuration = (int) time;
        try {
            executionId = FFmpeg.executeAsync(cmd, new SplitCommandCallback(this, mode, ivScreenVideo, path, videoView, txtOut, submits));


        } catch (Exception e) {
            dismissDialog();
        }
    }

    /**
     * Shows and at once dismisses the sheet; what remains is the showDailog post when
     * Utils.progressCancelled is nonzero, the new outputPath and, for mode SplitVideo, the submit
     * listener.
     */
    public void CommandDialogSplitSubmit(String mode, final String outPut, MaterialCardView submit) {

        showDailog();
        outputPath = outPut;
        try {
            dismissDialog();

            // matches takes a regular expression over the whole string; this one has no special
            // characters, so only the exact string SplitVideo passes.
            if (mode.matches("SplitVideo")) {
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // outputPath is read when the card is clicked, not when the listener is
                        // set, so a later call that changes the field changes what this opens.
                        Intent intent = new Intent(activity, CompletedActivity.class);
                        intent.putExtra("OutPut", outputPath);
                        intent.putExtra("Save", "split");
                        activity.startActivity(intent);
                        activity.finish();
                    }
                });
            }

        } catch (Exception e) {
            dismissDialog();
        }
    }


    /**
     * A path containing a space or hyphen is copied to a hidden Movies file named "." plus the
     * current nanoTime plus ".mp4" (a merge copies several at once, and two in one millisecond
     * would share a name), and the copy's path is returned. Any other path comes back
     * unchanged, and so does the original path on any copy failure.
     */
    public String getNewPath(String path) {
        File f = new File(path);
        File f2 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/" + "." + System.nanoTime() + ".mp4");
        try {
            // Example: /storage/My Clip.mp4 contains a space and is copied; /storage/clip_1.mp4 is
            // returned as its absolute path without copying.
            if (path.contains(" ") || path.contains("-")) {
                copyFile(f, f2, activity);
                return f2.getAbsolutePath();
            } else {
                return f.getAbsolutePath();
            }
        } catch (Exception e) {
            return path;
        }
    }

    /**
     * Creates missing parent folders and the target file, then copies all of f1 from position 0 in
     * one transferFrom call. Sources not ending in .jpg, .png or .jpeg are also sent to the media
     * scanner as video/mp4 so the copy shows in media listings. Both channels are closed in
     * finally even when the transfer throws, and the IOException then reaches the caller.
     */
    public static void copyFile(File f1, File f2, Context context) throws IOException {
        if (!f2.getParentFile().exists()) {
            f2.getParentFile().mkdirs();
        }
        if (!f2.exists()) {
            f2.createNewFile();
        }
        FileChannel source = new FileInputStream(f1).getChannel();
        FileChannel destination = new FileOutputStream(f2).getChannel();
        try {
            destination.transferFrom(source, 0, source.size());
            if (f1.getPath().endsWith(".jpg") || f1.getPath().endsWith(".png") || f1.getPath().endsWith(".jpeg")) {
                Log.e("pathhh", f2.getPath());
            } else {
                MediaScannerConnection.scanFile(context, new String[]{f2.getPath()}, new String[]{"video/mp4"}, null);
                Log.e("pathhh", f2.getPath());
                // source is closed again in finally; closing a FileChannel that is already closed
                // has no effect.
                source.close();
            }
        } finally {
            if (source != null)
                source.close();
            if (destination != null)
                destination.close();
        }
    }

    /**
     * Same rule as getNewPath, but the copy is a visible "<nanoTime>.mp3" in public Music.
     */
    public String getNewMusicPath(String path) {
        File f = new File(path);
        File f2 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + "/" + System.nanoTime() + ".mp3");
        try {
            if (path.contains(" ") || path.contains("-")) {
                copyFile(f, f2, activity);
                return f2.getAbsolutePath();
            } else {
                return f.getAbsolutePath();
            }
        } catch (Exception e) {
            return path;
        }
    }

    /**
     * context must be an Activity, since it is cast and finished; removing the runnable first
     * keeps a post queued by showDailog from running afterwards.
     */
    public void killProgress(Context context) {
        MainActivity.handler.removeCallbacks(MainActivity.runnable);
        ((Activity) context).finish();
    }


    /**
     * Config holds one statistics callback for the whole library, so each call replaces the
     * previous one and statistics go to the most recently registered dialog.
     */
    public void enableStatisticsCallback() {
        Config.enableStatisticsCallback(new StatisticsCallbackImpl(this));
    }

    /**
     * Percent is time × 100 / totalDuration, rounded half-up to a whole number. For
     * example, 2350 of 10000 gives 23.5, shown as 24. A time of 0 or less changes nothing. Always
     * returns null.
     */
    public Object handleStatistics(Statistics statistics) {
        this.statistics = statistics;
        int time = statistics.getTime();
        if (time > 0) {
            // Needs totalDuration nonzero whenever time is positive, since BigDecimal division by
            // zero throws ArithmeticException; scale 0 makes the quotient a whole number that
            // parseInt accepts.
            setProg(Integer.parseInt(String.format("%s", new BigDecimal(time).multiply(new BigDecimal(100)).divide(new BigDecimal(totalDuration), 0, RoundingMode.HALF_UP).toString())));
        }
        return null;
    }

    /**
     * CommandDialog's end-of-job callback: logs the command output and queues the result handling on
     * MainActivity's UI-action queue.
     */
    public static class CommandCallback implements ExecuteCallback {
        public final ProgressDialog dialog;
        public final String mode;
        public final String path;

        public CommandCallback(final ProgressDialog dialog, final String mode, final String path) {
            this.dialog = dialog;
            this.mode = mode;
            this.path = path;
        }

        @Override
        public void apply(final long executionId, final int returnCode) {
            Config.printLastCommandOutput(Log.INFO);
            MainActivity.addUIAction(new ProgressResultCallable(this, returnCode, this.mode, this.path));
        }
    }

    /**
     * CommandDialogSplit's end-of-job callback: logs the command output and queues the preview update
     * on MainActivity's UI-action queue.
     */
    public static class SplitCommandCallback implements ExecuteCallback {
        public final ProgressDialog dialog;
        public final String mode;
        public final VideoView ivScreenVideo;
        public final String path;
        public final VideoView videoView;
        public final TextView txtOut;
        public final MaterialCardView submits;

        public SplitCommandCallback(final ProgressDialog dialog, final String mode, final VideoView ivScreenVideo, final String path, final VideoView videoView, final TextView txtOut, final MaterialCardView submits) {
            this.dialog = dialog;
            this.mode = mode;
            this.ivScreenVideo = ivScreenVideo;
            this.path = path;
            this.videoView = videoView;
            this.txtOut = txtOut;
            this.submits = submits;
        }

        @Override
        public void apply(final long executionId, final int returnCode) {
            Config.printLastCommandOutput(Log.INFO);
            MainActivity.addUIAction(new PreviewUpdateCallable(this, returnCode, this.mode, this.ivScreenVideo, this.path, this.videoView, this.txtOut, this.submits));
        }
    }

    /**
     * Opens CompletedActivity with the split save flag and finishes the activity owning the
     * callback's dialog; unlike the listener set in CommandDialogSplitSubmit, its path is fixed
     * when the listener is built.
     */
    public static class SplitSaveClickListener implements View.OnClickListener {
        public final SplitCommandCallback callback;
        public final String outPut;

        public SplitSaveClickListener(final SplitCommandCallback callback, final String outPut) {
            this.callback = callback;
            this.outPut = outPut;
        }

        @Override
        public void onClick(final View view) {
            final Intent intent = new Intent(this.callback.dialog.activity, CompletedActivity.class);
            intent.putExtra("OutPut", this.outPut);
            intent.putExtra("Save", "split");
            this.callback.dialog.activity.startActivity(intent);
            this.callback.dialog.activity.finish();
        }
    }
}
