/*
 * Opens the file chooser in folder mode, starting at the folder shown in the preference summary;
 * PrefsFragment.onActivityResult saves the choice under "WorkingFolder".
 */
package com.gallalio.android.EasyEdit;

import android.content.Intent;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

import com.gallalio.android.common.filedialog.FileChoiceActivity;

final class WorkingFolderClickListener implements OnPreferenceClickListener {
	final Preferences.PrefsFragment fragment;
	WorkingFolderClickListener(final Preferences.PrefsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onPreferenceClick(final Preference preference) {		
		if(fragment.activity == null) return false;

        Intent intent = new Intent(fragment.activity, FileChoiceActivity.class);
        intent.putExtra("brightness", fragment.brightness);
		intent.putExtra("type", FileChoiceActivity.TYPE_FOLDER);
        // The summary serves as the current path because onActivityCreated and onActivityResult
        // keep it equal to the stored folder.
        intent.putExtra("file_path", fragment.workingFolderPreference.getSummary().toString());
        // Request code 0 selects the working-folder branch of the fragment's result handler.
        fragment.startActivityForResult(intent, 0);
		
		return false;
	}
}
