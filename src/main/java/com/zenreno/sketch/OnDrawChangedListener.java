/*
 * Single-method callback that SketchActivity registers with SketchView to refresh its undo and
 * redo buttons.
 */
package com.zenreno.sketch;

public interface OnDrawChangedListener {
	void onDrawChanged();
}
