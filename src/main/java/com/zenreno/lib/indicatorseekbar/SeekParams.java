package com.zenreno.lib.indicatorseekbar;

/**
 * What a seek bar reports while it moves.
 */
public class SeekParams {
    public IndicatorSeekBar seekBar;
    public int progress;
    public float progressFloat;
    /** Index of the nearest tick, 0 for the first. */
    public int thumbPosition;
    public boolean fromUser;

    SeekParams(IndicatorSeekBar seekBar) {
        this.seekBar = seekBar;
    }
}
