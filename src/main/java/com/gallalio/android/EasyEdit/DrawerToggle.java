/*
 * Connects the navigation drawer to the action bar toggle, passing the drawer_open and
 * drawer_close strings as its open and close descriptions. The open and close callbacks are
 * overridden with empty bodies, so neither event does any extra work here.
 */
package com.gallalio.android.EasyEdit;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;

final class DrawerToggle extends ActionBarDrawerToggle {
    final EasyEditActivity activity;

    DrawerToggle(EasyEditActivity a, Activity activity, DrawerLayout drawerLayout) {
        super(activity, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        this.activity = a;
    }

    @Override
    public void onDrawerClosed(View v) {

    }

    @Override
    public void onDrawerOpened(View v) {

    }
}
