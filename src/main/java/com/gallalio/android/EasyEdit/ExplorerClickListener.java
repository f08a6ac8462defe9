/*
 * Opens the generic file chooser at the saved working folder when the explorer button is pressed.
 */
package com.gallalio.android.EasyEdit;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.gallalio.android.common.filedialog.FileChoiceActivity;

final class ExplorerClickListener implements OnClickListener {
	final TextFileChoiceActivity.FileListFragment fragment;
	ExplorerClickListener(final TextFileChoiceActivity.FileListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(final View v) {
		if(fragment.activity == null) return;
		
        Intent intent = new Intent(fragment.activity, FileChoiceActivity.class);
        intent.putExtra("file_path", Preferences.getWorkingFolder(fragment.activity));
        // Request code 1 is what TextFileChoiceActivity.onActivityResult checks before forwarding
        // the chosen path as its own result and closing.
        fragment.activity.startActivityForResult(intent, 1);
	}
}
