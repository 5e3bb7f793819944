/*
 * Connects RecyclerView gestures to an ItemTouchHelperAdapter. ItemTouchHelper reads the allowed
 * directions from getMovementFlags. It sends each drag step to onMove and each finished swipe to
 * onSwiped. Around each gesture it calls onSelectedChanged and clearView. The stored context is
 * passed on to the row callbacks.
 */
package com.zenreno.musicplayer.helper;

import android.content.Context;
import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag up and down to reorder, swipe sideways to dismiss. Drags start from the list's own handle
 * (ItemTouchHelper.startDrag), not from a long press. The adapter follows each move and dismissal;
 * a row that implements ItemTouchHelperViewHolder hears when its gesture starts and ends, and a
 * swiped row fades out as it leaves.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * Receives every move and dismissal; it must update its own data to match.
     */
    private final ItemTouchHelperAdapter mAdapter;
    private final Context mContext;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter, Context context) {
        mAdapter = adapter;
        mContext = context;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // With this false, a drag starts only when startDrag is called explicitly.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Drags are vertical only; swipes go either way horizontally.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        // Called once per swap while a row passes its neighbours, so the adapter moves one step at
        // a time. Returning true tells ItemTouchHelper that the move happened.
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fades out with distance. For a row 400 px wide, dX = 100 gives alpha 0.75, and a
            // full-width swipe gives 0.
            viewHolder.itemView.setAlpha(1f - Math.abs(dX) / viewHolder.itemView.getWidth());
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // On the idle change viewHolder may be null; the instanceof test also rules that out.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemSelected(mContext);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Restores full opacity, because a recycled view would otherwise keep the fade from its
        // swipe.
        viewHolder.itemView.setAlpha(1f);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear(mContext);
        }
    }
}
