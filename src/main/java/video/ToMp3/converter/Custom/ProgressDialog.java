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
import java.nio.channels.FileChannel;

import video.ToMp3.converter.Other.Utils;
import video.ToMp3.converter.R;
import video.ToMp3.converter.activity.CompletedActivity;
import video.ToMp3.converter.activity.MainActivity;

/**
 * Runs one FFmpeg job behind a non-cancelable bottom sheet showing percent progress. Its cancel
 * card deletes the partial output, stops the job and finishes the activity.
 */
public class ProgressDialog {
    public static String finalOutPut;
    public Activity activity;
    public Dialog downloadDialog;
    public View dialogView;
    public BottomSheetDialog bottomSheetDialog;
    public ProgressBar progressBar;
    public TextView percentageText;
    private Statistics statistics;
    public int totalDuration;
    public long executionId;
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


        cancelCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                    bottomSheetDialog.dismiss();
                }
                // Once Utils.cc is nonzero, later showDailog calls post MainActivity.runnable.
                Utils.cc = 1;
                // Relies on a Command* method having set outputPath first.
                File file = new File(outputPath);
                if (file.exists()) {
                    file.delete();
                }
                // executionId stays 0 until executeAsync returns, so a tap before that skips the
                // FFmpeg cancel calls.
                if (executionId != 0) {
                    FFmpeg.cancel(executionId);
                    FFmpeg.cancel();
                }
                killProgress(activity);

            }
        });

    }

    public void setProg(int i) {
        // Values above 100 are dropped, not clamped, so the bar keeps its last value.
        if (i <= 100) {
            progressBar.setProgress(i);
            percentageText.setText((i) + "%");
        }
    }

    public void dismissDialog() {

        if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
            bottomSheetDialog.dismiss();
    }

    public void showDailog() {
        if (Utils.cc != 0) {
            // The post runs 250 ms later; killProgress removes it again.
            MainActivity.handler.postDelayed(MainActivity.runnable, 250);
        }
        // Both are cleared so a previous job's time cannot drive this job's percentage.
        statistics = null;
        Config.resetStatistics();
        bottomSheetDialog.show();
    }

    private void setActive() {
        enableStatisticsCallback();
    }

    public void CommandDialog(String[] cmd, final String mode, float time, final String path) {

        showDailog();


        // Registered before the job starts so the first statistics reach handleStatistics.
        setActive();
        outputPath = path;
        // Same unit as Statistics.getTime(). Must be at least 1 after truncation, since
        // handleStatistics divides by it.
        totalDuration = (int) time;
        try {
            executionId = FFmpeg.executeAsync(cmd, new ProgressDialog$2(this, mode, path));


        } catch (Exception e) {
            // Only the sheet is closed here; the activity stays open.
            dismissDialog();
        }
    }

    public void CommandDialogSplit(String[] cmd, final String mode, float time, final String path, final VideoView ivScreenVideo, final VideoView videoView, final MaterialCardView submits, final TextView txtOut) {

        showDailog();

        setActive();
        outputPath = path;
        totalDuration = (int) time;
        try {
            executionId = FFmpeg.executeAsync(cmd, new ProgressDialog$3(this, mode, ivScreenVideo, path, videoView, txtOut, submits));


        } catch (Exception e) {
            dismissDialog();
        }
    }

    /**
     * Shows the sheet and dismisses it at once. Only when mode is exactly "SplitVideo" (a
     * whole-string regex match) is submit wired to CompletedActivity.
     */
    public void CommandDialogSplitSubmit(String mode, final String outPut, MaterialCardView submit) {

        showDailog();
        outputPath = outPut;
        try {
            dismissDialog();

            if (mode.matches("SplitVideo")) {
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, CompletedActivity.class);
                        // Read at click time, so a later Command* call changes which file is
                        // opened.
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
        String p = path;
        try {
            if (path.contains(" ") || path.contains("-")) {
                copyFile(f, f2, activity);
                return f2.getAbsolutePath();
            } else {
                return f.getAbsolutePath();
            }
        } catch (Exception e) {
            return p;
        }
    }

    public static void copyFile(File f1, File f2, Context context) throws IOException {
        if (!f2.getParentFile().exists()) {
            f2.getParentFile().mkdirs();
        }
        if (!f2.exists()) {
            f2.createNewFile();
        }
        FileChannel s = new FileInputStream(f1).getChannel();
        FileChannel s2 = new FileOutputStream(f2).getChannel();
        try {
            s2.transferFrom(s, 0, s.size());
            // Image copies are not media-scanned; every other copy is scanned as video/mp4.
            if (f1.getPath().endsWith(".jpg") || f1.getPath().endsWith(".png") || f1.getPath().endsWith(".jpeg")) {
                Log.e("pathhh", f2.getPath());
            } else {
                MediaScannerConnection.scanFile(context, new String[]{f2.getPath()}, new String[]{"video/mp4"}, null);
                Log.e("pathhh", f2.getPath());
                // s is closed again in finally; closing a FileChannel that is already closed has
                // no effect.
                s.close();
            }
        } finally {
            if (s != null)
                s.close();
            if (s2 != null)
                s2.close();
        }
    }

    /**
     * Same rule as getNewPath, but the copy is a visible "<nanoTime>.mp3" in public Music.
     */
    public String getNewMusicPath(String path) {
        File f = new File(path);
        File f2 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + "/" + System.nanoTime() + ".mp3");
        String p = path;
        try {
            if (path.contains(" ") || path.contains("-")) {
                copyFile(f, f2, activity);
                return f2.getAbsolutePath();
            } else {
                return f.getAbsolutePath();
            }
        } catch (Exception e) {
            return p;
        }
    }

    /**
     * context must be an Activity or the cast throws. The pending runnable is removed before
     * finishing.
     */
    public void killProgress(Context context) {
        MainActivity.handler.removeCallbacks(MainActivity.runnable);
        ((Activity) context).finish();
    }


    public void enableStatisticsCallback() {
        Config.enableStatisticsCallback(new StatisticsCallbackImpl(this));
    }

    /**
     * Percent is time × 100 / totalDuration, rounded half-up (mode 4) to a whole number. For
     * example, 2350 of 10000 gives 23.5, shown as 24. A time of 0 or less changes nothing. Always
     * returns null.
     */
    public Object handleStatistics(Statistics statistics) {
        this.statistics = statistics;
        int time = statistics.getTime();
        if (time > 0) {
            int total = totalDuration;
            setProg(Integer.parseInt(String.format("%s", new BigDecimal(time).multiply(new BigDecimal(100)).divide(new BigDecimal(total), 0, 4).toString())));
        }
        return null;
    }


}
