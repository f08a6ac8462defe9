/*
 * Saves the current document's full text as a draft and then closes that document.
 */
package com.gallalio.android.EasyEdit;

import android.content.DialogInterface;

final class SaveDraftClickListener implements DialogInterface.OnClickListener {
    final EasyEditActivity activity;

    SaveDraftClickListener(EasyEditActivity a) {
        this.activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A NullPointerException, for example when currentDocument returns null, silently skips
        // the remaining steps, so the document is closed only after the draft save completes.
        try {
            final String text = activity.currentDocument().getFullText();
            DraftMgrActivity.saveDraft(activity, text);
            activity.closeCurrentDocument();
        } catch (NullPointerException ignored) { }
    }
}
