/*
 * Wires a toolbar image to undo. Each click calls undo on the editor given to setEditText, and
 * clicks before that do nothing.
 */
package com.zenreno.lib.are.styles;

import android.widget.ImageView;

import com.zenreno.lib.are.AREditText;

/**
 * The undo button of the editor toolbar.
 */
public class ARE_Undo {

    private AREditText mEditText;

    public ARE_Undo(ImageView imageView) {
        imageView.setOnClickListener(v -> {
            if (mEditText != null) mEditText.undo();
        });
    }

    public void setEditText(AREditText editText) {
        mEditText = editText;
    }
}
