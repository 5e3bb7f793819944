package com.zenreno.lib.are.colorpicker;

/**
 * Font colour picked in ColorPickerView.
 */
public interface ColorPickerListener {
    void onPickColor(int color);
}
