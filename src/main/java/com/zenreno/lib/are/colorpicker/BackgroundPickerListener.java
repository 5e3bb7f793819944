package com.zenreno.lib.are.colorpicker;

/**
 * Highlight swatch picked in the editor toolbar.
 */
public interface BackgroundPickerListener {
    /** color is the swatch's hex colour without '#', e.g. "FFE600". */
    void onPickColor(String color);
}
