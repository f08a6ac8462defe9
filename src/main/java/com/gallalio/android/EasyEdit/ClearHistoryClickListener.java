/*
 * Wipes the "find_history" and "replace_history" preference files when this preference is clicked,
 * then disables the preference.
 */
package com.gallalio.android.EasyEdit;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

final class ClearHistoryClickListener implements OnPreferenceClickListener {
	final Preferences.PrefsFragment fragment;
	ClearHistoryClickListener(final Preferences.PrefsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onPreferenceClick(final Preference preference) {		
		// The fragment's activity is cleared on detach, so a click arriving after that does
		// nothing.
		if(fragment.activity == null) return false;

		SharedPreferences.Editor editor = fragment.activity.getSharedPreferences("find_history", Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();

		editor = fragment.activity.getSharedPreferences("replace_history", Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();

		preference.setEnabled(false);
		
		// Returning false leaves the preference's default click handling to run as well.
		return false;
	}
}
