/*
 * Closes the current document on click, just as ConfirmClickListener does; nothing is saved here.
 */
package com.gallalio.android.EasyEdit;

import android.content.DialogInterface;

final class ContinueClickListener implements DialogInterface.OnClickListener {
    final EasyEditActivity activity;

    ContinueClickListener(EasyEditActivity a) {
        this.activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.closeCurrentDocument();
    }
}
