/*
 * Replaces the current selection through replaceSelection, using the key and value fields. On
 * success each string is added to its history if absent; on failure the not-found message is shown
 * for the key.
 */
package com.gallalio.android.EasyEdit;

import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;

final class UpdatePairClickListener implements DialogInterface.OnClickListener {
    final EasyEditActivity activity;
    final AutoCompleteTextView keyInput, valueInput;

    UpdatePairClickListener(EasyEditActivity a, AutoCompleteTextView k, AutoCompleteTextView v) {
        this.activity = a;
        this.keyInput = k;
        this.valueInput = v;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String key = keyInput.getText().toString(), value = valueInput.getText().toString();
        // The editor gets focus before the replacement, as in the find and replace-all listeners.
        activity.currentDocument().focusEditor();
        if (activity.currentDocument().replaceSelection(key, value)) {
            if (activity.findHistory.getPosition(key) == -1)
                activity.findHistory.add(key);

            if (activity.replaceHistory.getPosition(value) == -1)
                activity.replaceHistory.add(value);
        } else
            activity.showNotFound(key);
    }
}
