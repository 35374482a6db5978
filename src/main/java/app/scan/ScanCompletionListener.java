/*
 * Receives the media scanner's callback when a scanned file is done and writes an info log line
 * naming its path; it keeps no state and ignores the returned Uri.
 */
package app.scan;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

public final class ScanCompletionListener implements MediaScannerConnection.OnScanCompletedListener {

    /**
     * Shared instance; with no fields, one object can serve every scan request.
     */
    public static final ScanCompletionListener INSTANCE = new ScanCompletionListener();

    public ScanCompletionListener() {
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        Log.i("TAG", "Finished scanning " + path);
    }
}
