/*
 * Callbacks a row's view holder gets when it is selected and when that state is cleared, each
 * given a Context.
 */
package com.zenreno.musicplayer.helper;

import android.content.Context;

public interface ItemTouchHelperViewHolder {
    void onItemSelected(Context context);

    void onItemClear(Context context);
}
