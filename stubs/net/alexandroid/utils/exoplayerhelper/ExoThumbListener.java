// Stand-in for the ExoPlayerHelper library's net.alexandroid.utils.exoplayerhelper.ExoThumbListener
// (the library is not served): hears the thumbnail view ExoPlayerHelper shows before playback.
package net.alexandroid.utils.exoplayerhelper;

import android.widget.ImageView;

public interface ExoThumbListener {
    void onThumbImageViewReady(ImageView thumbImageView);
}
