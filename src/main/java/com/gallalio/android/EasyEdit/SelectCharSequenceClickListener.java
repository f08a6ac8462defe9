/*
 * Applies the tapped entry from sequences as the current document's encoding and dismisses the
 * dialog.
 */
package com.gallalio.android.EasyEdit;

import android.content.DialogInterface;

final class SelectCharSequenceClickListener implements DialogInterface.OnClickListener {
    final EasyEditActivity activity;
    final CharSequence[] sequences;

    SelectCharSequenceClickListener(EasyEditActivity a, CharSequence[] s) {
        this.activity = a;
        this.sequences = s;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EditorFragment currentFragment = activity.currentDocument();
        // which indexes sequences. With no current document the choice is dropped, but the dialog
        // is still dismissed.
        if (currentFragment != null)
            currentFragment.setEncoding(sequences[which].toString());
        dialog.dismiss();
    }
}
