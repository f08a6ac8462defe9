/*
 * Finishes the activity as soon as the dialog button is pressed, without checking for unsaved
 * documents.
 */
package com.gallalio.android.EasyEdit;

import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener {
    final EasyEditActivity activity;

    ExitClickListener(EasyEditActivity a) {
        this.activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
