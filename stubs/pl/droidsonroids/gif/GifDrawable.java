// Stand-in for android-gif-drawable's pl.droidsonroids.gif.GifDrawable (served, but its native
// library does not load off a device): a still drawable of the GIF's first frame, decoded by the
// platform BitmapFactory. It does not animate.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.IOException;

public class GifDrawable extends BitmapDrawable {

    public GifDrawable(File file) throws IOException {
        super(null, decodeFirstFrame(file));
    }

    private static Bitmap decodeFirstFrame(File file) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) throw new IOException("Cannot decode " + file);
        return bitmap;
    }
}
