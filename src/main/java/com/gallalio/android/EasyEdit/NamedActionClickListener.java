/*
 * When the dialog button is pressed, opens the file name stored at construction through the
 * activity's openFile. The which argument is ignored, so any button using this listener opens the
 * same name.
 */
package com.gallalio.android.EasyEdit;

import android.content.DialogInterface;

final class NamedActionClickListener implements DialogInterface.OnClickListener {
    final EasyEditActivity activity;
    final String name;

    NamedActionClickListener(EasyEditActivity a, String name) {
        this.activity = a;
        this.name = name;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.openFile(name);
    }
}
