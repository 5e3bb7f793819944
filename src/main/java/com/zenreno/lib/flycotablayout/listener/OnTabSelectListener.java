package com.zenreno.lib.flycotablayout.listener;

/**
 * Tab taps of a CommonTabLayout: another tab chosen, or the current one tapped again.
 */
public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
