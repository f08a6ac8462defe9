/*
 * On click, calls the activity's static saveDocument with false, which is the same call the drawer
 * menu listener makes for position 3.
 */
package com.gallalio.android.EasyEdit;

import android.content.DialogInterface;

final class DiscardClickListener implements DialogInterface.OnClickListener {
    final EasyEditActivity activity;

    DiscardClickListener(EasyEditActivity a) {
        this.activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EasyEditActivity.saveDocument(activity, false);
    }
}
