/*
 * Contract for a list adapter to mirror item moves and swipe removals in its own data.
 */
package com.zenreno.musicplayer.helper;

public interface ItemTouchHelperAdapter {
    /** adapter的location位置与recyclerview显示位置的同步移动*/
    void onItemMove(int fromPosition, int toPosition);

    /** 移除recyclerview已滑动到界外的item*/
    void onItemDismiss(int position);
}
