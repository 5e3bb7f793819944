package com.zenreno.lib.duonavigationdrawer;

import android.app.Activity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Keeps the drawer's accessibility text in step with it: the layout is described by the action a
 * tap would take, opening (openDrawerContentDescRes) while closed and closing
 * (closeDrawerContentDescRes) while open.
 */
public class DuoDrawerToggle implements DrawerLayout.DrawerListener {

    private final Activity mActivity;
    private final DuoDrawerLayout mDrawerLayout;
    private final int mOpenDrawerContentDescRes;
    private final int mCloseDrawerContentDescRes;

    public DuoDrawerToggle(Activity activity, DuoDrawerLayout drawerLayout, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        mActivity = activity;
        mDrawerLayout = drawerLayout;
        mOpenDrawerContentDescRes = openDrawerContentDescRes;
        mCloseDrawerContentDescRes = closeDrawerContentDescRes;
    }

    public void syncState() {
        mDrawerLayout.setContentDescription(mActivity.getString(
                mDrawerLayout.isDrawerOpen() ? mCloseDrawerContentDescRes : mOpenDrawerContentDescRes));
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        syncState();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        syncState();
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
