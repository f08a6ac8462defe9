/*
 * Reads the key and value fields when the dialog button is pressed and passes them to the current
 * document's replaceAll. The find and replace histories grow only when that call returns true;
 * otherwise showNotFound is called with the key.
 */
package com.gallalio.android.EasyEdit;

import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;

/**
 * Replace-all action: replaces every match of the key text with the value text.
 */
final class AddPairClickListener implements DialogInterface.OnClickListener {
    final EasyEditActivity activity;
    final AutoCompleteTextView keyInput, valueInput;

    AddPairClickListener(EasyEditActivity a, AutoCompleteTextView k, AutoCompleteTextView v) {
        this.activity = a;
        this.keyInput = k;
        this.valueInput = v;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String key = keyInput.getText().toString(), value = valueInput.getText().toString();
        activity.currentDocument().focusEditor();
        if (activity.currentDocument().replaceAll(key, value)) {
            // Each history is checked on its own, so a known key with a new value still adds the
            // value; -1 from getPosition means the string is absent.
            if (activity.findHistory.getPosition(key) == -1)
                activity.findHistory.add(key);

            if (activity.replaceHistory.getPosition(value) == -1)
                activity.replaceHistory.add(value);
        } else
            activity.showNotFound(key);
    }
}
