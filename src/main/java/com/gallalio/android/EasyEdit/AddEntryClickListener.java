/*
 * Runs a find-next in the current document for the text typed in the dialog. A successful query is
 * remembered in the find history, and a miss is reported through the activity.
 */
package com.gallalio.android.EasyEdit;

import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;

final class AddEntryClickListener implements DialogInterface.OnClickListener {
    final EasyEditActivity activity;
    final AutoCompleteTextView input;

    AddEntryClickListener(EasyEditActivity a, AutoCompleteTextView i) {
        this.activity = a;
        this.input = i;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        final String query = input.getText().toString();
        // The editor gets focus before the search moves within it.
        activity.documents.get(activity.currentIndex).focusEditor();
        if (activity.documents.get(activity.currentIndex).findNext(query)) {
            // getPosition returns -1 when the query is not stored yet, so a repeated query is not
            // added twice; failed queries are never recorded.
            if (activity.findHistory.getPosition(query) == -1)
                activity.findHistory.add(query);
        } else
            activity.showNotFound(query);
    }
}
