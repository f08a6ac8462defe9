/*
 * Decides how to exit. If any open document is unsaved, control goes back through requestExit;
 * otherwise the activity finishes directly.
 */
package com.gallalio.android.EasyEdit;

import android.content.DialogInterface;

final class ExitConfirmClickListener implements DialogInterface.OnClickListener {
    final EasyEditActivity activity;

    ExitConfirmClickListener(EasyEditActivity a) {
        this.activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean foundUnsaved = false;
        // The count comes from titleAdapter but is used to index documents, so both must hold the
        // same number of entries. With zero entries the loop is skipped and the activity finishes.
        int count = activity.titleAdapter.getCount();
        for (int i = 0; i < count; ++i) {
            if (!activity.documents.get(i).isSaved()) {
                foundUnsaved = true;
                break;
            }
        }
        if (foundUnsaved)
            activity.requestExit();
        else
            activity.finish();
    }
}
