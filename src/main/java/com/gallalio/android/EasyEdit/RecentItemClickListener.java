/*
 * Opens the recent path at the tapped position and then dismisses the dialog.
 */
package com.gallalio.android.EasyEdit;

import android.content.DialogInterface;

final class RecentItemClickListener implements DialogInterface.OnClickListener {
    final MenuItemClickListener menu;
    final String[] recentNames;

    RecentItemClickListener(MenuItemClickListener m, String[] names) {
        this.menu = m;
        this.recentNames = names;
    }

    @Override
    public void onClick(DialogInterface d, int i) {
        // i indexes the same array that was given to the dialog as its items, so each position
        // matches one path.
        menu.activity.openFile(recentNames[i]);
        d.dismiss();
    }
}
