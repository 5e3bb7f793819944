/*
 * Wires a toolbar image to redo. Each click calls redo on the editor given to setEditText, and
 * clicks before that do nothing.
 */
package com.zenreno.lib.are.styles;

import android.widget.ImageView;

import com.zenreno.lib.are.AREditText;

/**
 * The redo button of the editor toolbar.
 */
public class ARE_Redo {

    private AREditText mEditText;

    public ARE_Redo(ImageView imageView) {
        imageView.setOnClickListener(v -> {
            if (mEditText != null) mEditText.redo();
        });
    }

    public void setEditText(AREditText editText) {
        mEditText = editText;
    }
}
