/*
 * Launches the file chooser in open mode, limited to ".ttf" files, so a custom font file can be
 * picked; PrefsFragment.onActivityResult then stores the pick under "FontPath".
 */
package com.gallalio.android.EasyEdit;

import android.content.Intent;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

import com.gallalio.android.common.filedialog.FileChoiceActivity;

import java.util.ArrayList;

final class FontPathClickListener implements OnPreferenceClickListener {
	final Preferences.PrefsFragment fragment;
	FontPathClickListener(final Preferences.PrefsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onPreferenceClick(final Preference preference) {
		if(fragment.activity == null) return false;

        final ArrayList<String> extList = new ArrayList<String>();
        extList.add(".ttf");

	    Intent intent = new Intent(fragment.activity, FileChoiceActivity.class);
	    // Passing the fragment's brightness keeps the chooser at the level the settings screen was
	    // opened with.
	    intent.putExtra("brightness", fragment.brightness);
	    intent.putExtra("title", fragment.getString( R.string.choice_one_font ));
	    intent.putExtra("type", FileChoiceActivity.TYPE_OPEN);
	    intent.putStringArrayListExtra("accepted_file_extensions", extList);
	    // Started from the fragment rather than the activity, so the result with request code 1
	    // reaches PrefsFragment.onActivityResult.
	    fragment.startActivityForResult(intent, 1);
		return false;
	}
}
