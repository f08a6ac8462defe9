package com.gallalio.android.EasyEdit;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

final class DrawerToggle extends android.support.v7.app.a_2 {
    final EasyEditActivity activity;

    DrawerToggle(EasyEditActivity a, Activity activity, DrawerLayout drawerLayout) {
        super(activity, drawerLayout);
        this.activity = a;
    }

    /**
     * Neither drawer callback calls super, so nothing runs here when the drawer opens or closes.
     */
    @Override
    public void onDrawerClosed(View v) {

    }

    @Override
    public void onDrawerOpened(View v) {

    }
}
