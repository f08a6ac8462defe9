/*
 * When the dialog button is pressed, clears the recent-file list through a RecentsManager built on
 * the menu listener's activity.
 */
package com.gallalio.android.EasyEdit;

import android.content.DialogInterface;

final class ClearRecentClickListener implements DialogInterface.OnClickListener {
    final MenuItemClickListener menu;

    ClearRecentClickListener(MenuItemClickListener m) {
        this.menu = m;
    }

    @Override
    public void onClick(DialogInterface d, int i) {
        final RecentsManager recentsManager = new RecentsManager(menu.activity);
        recentsManager.clear();
    }
}
