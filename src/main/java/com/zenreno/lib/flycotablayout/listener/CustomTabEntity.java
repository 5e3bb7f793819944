package com.zenreno.lib.flycotablayout.listener;

/**
 * One tab of a CommonTabLayout: its title and the icons shown when it is selected or not (0 for
 * no icon).
 */
public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
