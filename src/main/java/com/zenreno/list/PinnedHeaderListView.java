package com.zenreno.list;

import android.content.Context;
import android.util.AttributeSet;

import com.zenreno.group.PinnedHeaderGroupView;

/**
 * The memo list's name for PinnedHeaderGroupView: the same list with a pinned header.
 */
public class PinnedHeaderListView extends PinnedHeaderGroupView {

    public interface PinnedHeaderInterface extends PinnedHeaderGroupView.PinnedHeaderInterface {
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
