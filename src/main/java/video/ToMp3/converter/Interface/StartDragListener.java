/*
 * Declares callbacks only; the implementing screen decides how a drag starts and how a deleted row
 * leaves its list.
 */
package video.ToMp3.converter.Interface;

import androidx.recyclerview.widget.RecyclerView;

import video.ToMp3.converter.Model.MusicData;
import video.ToMp3.converter.Model.VideoModel;

/**
 * Served by the merge screens for their reorderable lists: a drag handle asks for a drag, a delete
 * button reports the row to remove.
 */
public interface StartDragListener {
    void requestDrag(RecyclerView.ViewHolder viewHolder);

    /**
     * The video and music variants each take their own model type with the row's position, so one
     * implementer can handle both kinds of row.
     */
    void onDeleteClick(VideoModel video, int position);

    void onDeleteMusicClick(MusicData musicData, int position);
}
