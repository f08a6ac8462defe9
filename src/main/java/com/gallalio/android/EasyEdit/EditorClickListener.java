/*
 * When the dialog button is pressed, hands control to the activity's requestPermissions; the click
 * does nothing else.
 */
package com.gallalio.android.EasyEdit;

import android.content.DialogInterface;

final class EditorClickListener implements DialogInterface.OnClickListener {
    final EasyEditActivity activity;

    EditorClickListener(EasyEditActivity a) {
        this.activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.requestPermissions();
    }
}
