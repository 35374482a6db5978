/*
 * Opens the finished output file in another app. The activity's output path is turned into a
 * content URI through FileProvider, and a view intent typed as video is started with that URI.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;

import video.ToMp3.converter.activity.CompletedActivity;

public final class OpenFileClickListener implements View.OnClickListener {
    public final CompletedActivity activity;

    public OpenFileClickListener(CompletedActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        File file = new File(activity.outputPath);
        // The authority is the package name plus .fileprovider, which must match a provider
        // declared in the manifest, or getUriForFile throws.
        Uri uriForFile = FileProvider.getUriForFile(activity.getApplicationContext(),
                activity.getApplicationContext().getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW, uriForFile);
        intent.setDataAndType(uriForFile, "video/*");
        // The viewer app may read the file only through this grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
