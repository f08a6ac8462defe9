/*
 * Closes the activity's current document when the dialog button is pressed; this listener does not
 * check whether the document is saved.
 */
package com.gallalio.android.EasyEdit;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    final EasyEditActivity activity;

    ConfirmClickListener(EasyEditActivity a) {
        this.activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.closeCurrentDocument();
    }
}
