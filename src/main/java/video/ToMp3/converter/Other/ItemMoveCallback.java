/*
 * Connects ItemTouchHelper to an adapter through the small ItemTouchHelperContract. Each step of a
 * drag is reported as a move from one position to another. Selection start and end are reported
 * only for SubVideoListAdapter holders.
 */
package video.ToMp3.converter.Other;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import video.ToMp3.converter.adapter.SubVideoListAdapter;

/**
 * Up and down drags for the merge lists. Drags start only from the adapters' handles (through
 * StartDragListener.requestDrag), not on long press, and rows cannot be swiped away.
 */
public class ItemMoveCallback extends ItemTouchHelper.Callback {

    /**
     * The adapter must reorder its data in onRowMoved and may restyle the held row in
     * onRowSelected and onRowClear.
     */
    public interface ItemTouchHelperContract {
        void onRowMoved(int fromPosition, int toPosition);

        void onRowSelected(SubVideoListAdapter.MyViewHolder myViewHolder);

        void onRowClear(SubVideoListAdapter.MyViewHolder myViewHolder);
    }

    private final ItemTouchHelperContract mAdapter;

    public ItemMoveCallback(ItemTouchHelperContract adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // UP and DOWN as drag flags and 0 as swipe flags, so rows move only vertically.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Called each time the held row passes a neighbour. Returning true tells ItemTouchHelper
        // the move was made, so onRowMoved is expected to reorder the data to match.
        mAdapter.onRowMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    /**
     * The contract takes SubVideoListAdapter holders, so only those are passed on; the music
     * list's holders need no selection work.
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // At ACTION_STATE_IDLE the holder passed in is null, so only the start of a drag is
        // forwarded; the end arrives through clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof SubVideoListAdapter.MyViewHolder) {
            mAdapter.onRowSelected((SubVideoListAdapter.MyViewHolder) viewHolder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The default clearView resets the row's drawing state before the adapter restores its own
        // look.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof SubVideoListAdapter.MyViewHolder) {
            mAdapter.onRowClear((SubVideoListAdapter.MyViewHolder) viewHolder);
        }
    }
}
