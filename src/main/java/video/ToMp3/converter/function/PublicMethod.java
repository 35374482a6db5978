/*
 * Static helpers that take the calling activity or context; nothing is kept between calls except
 * the last wait dialog.
 */
package video.ToMp3.converter.function;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * Static helpers shared by the screens: the wait dialog, the device name sent to the app server,
 * and the drawer's rate and share actions.
 */
public class PublicMethod {
    /**
     * One wait dialog at a time; dismissDialog closes the last one shown.
     */
    public static ProgressDialog progressDialog;

    public static void PleaseWaitShow(Activity activity) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please Wait...");
        // Back cannot close it, so every path that shows it must reach dismissDialog.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog was created or it is already closed.
     */
    public static void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Maker and model, for example "Google Pixel 6".
     */
    public static String getDeviceName(Context context) {
        // The context is not read; params() sends this string as unique_device_no, so two devices
        // of the same model send the same value.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Opens this app's store page.
     */
    public static void RateUs(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
    }

    /**
     * Shares plain text through the system chooser, so any app that accepts text/plain can receive
     * it; the link carries this package's name.
     */
    public static void ShareAppLink(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "Video to MP3 converter \n\n https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, "Share App"));
    }
}
