/*
 * Settings screen: the activity hosts PrefsFragment, which loads the preference XML, shows each
 * stored value as its entry's summary and wires click listeners that launch the file chooser.
 * Chooser results come back to onActivityResult by request code, 0 for the working folder and 1
 * for the font path, and are written to the default shared preferences. The fragment's activity
 * field is set on attach and cleared on detach, and the separate click-listener classes check it
 * before acting. fontMap and getWorkingFolder are shared with the editor for font lookup and the
 * default folder.
 */
package com.gallalio.android.EasyEdit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.WindowManager;

import java.util.HashMap;

public class Preferences extends AppCompatActivity {
	
	public final static String externalStoragePath =
			Environment.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * Built-in fonts keyed by the exact names stored in the "Font" preference; LinedEditText
	 * treats any name missing here as a custom font file.
	 */
	public static final HashMap<String, Typeface> fontMap;
	static {
		fontMap = new HashMap<String, Typeface>();
	    fontMap.put("Sans Serif", Typeface.SANS_SERIF);
	    fontMap.put("Serif", Typeface.SERIF);
	    fontMap.put("Monospace", Typeface.MONOSPACE);
	}
	
	public static final class PrefsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

		Preferences activity;
		private ListPreference fontPreference;
		private EditTextPreference extPreference;
		private Preference fontPathPreference;
		Preference workingFolderPreference;
		/**
		 * Brightness from the launching intent, passed on to each file chooser; stays 0 when the
		 * intent carries none.
		 */
		float brightness = 0;

		@Override
		public final void onActivityCreated(final Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

	        // Entries double as stored values, so a summary can show the value as is.
	        final String fonts[] = { "Sans Serif", "Serif", "Monospace", getString(R.string.custom)};
	        fontPreference = (ListPreference)findPreference("Font");
	        fontPreference.setEntries(fonts);
	        fontPreference.setEntryValues(fonts);
	        fontPreference.setOnPreferenceChangeListener(this);

	        // Reading activity here relies on onAttach having run before onActivityCreated.
	        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
	        final String fontValue = prefs.getString("Font", "Sans Serif");
	        fontPreference.setValue(fontValue);
			fontPreference.setSummary(fontValue);
			
	        final String curWorkingFolderPath = prefs.getString("WorkingFolder", externalStoragePath);
	        workingFolderPreference = findPreference("WorkingFolder");
	        workingFolderPreference.setSummary(curWorkingFolderPath);
	        workingFolderPreference.setOnPreferenceChangeListener(this);
			
			final String fontPath = prefs.getString("FontPath", "");
			fontPathPreference = findPreference("FontPath");
			fontPathPreference.setSummary(fontPath);
			fontPathPreference.setOnPreferenceChangeListener(this);

			final String extStr = prefs.getString("Ext", ".txt");
			extPreference = (EditTextPreference)findPreference("Ext");
			extPreference.setSummary(extStr);
			extPreference.setOnPreferenceChangeListener(this);

			final String dateTimeFormat = prefs.getString("DateTimeFormat", "HH:mm:ss yyyy/MM/dd");
			final EditTextPreference dateTimeFormatPreference = (EditTextPreference)findPreference("DateTimeFormat");
			dateTimeFormatPreference.setSummary(dateTimeFormat);
			dateTimeFormatPreference.setOnPreferenceChangeListener(this);

			final Preference clearFindHistoryPref = findPreference("ClearFindHistory");
			clearFindHistoryPref.setOnPreferenceClickListener(new ClearHistoryClickListener(this));
	        workingFolderPreference.setOnPreferenceClickListener(new WorkingFolderClickListener(this));
			fontPathPreference.setOnPreferenceClickListener(new FontPathClickListener(this));
			
			// The result is OK whenever the screen opens, whether or not anything changes.
			activity.setResult(RESULT_OK);

			// The brightness extra is applied to this window so the screen keeps the caller's
			// level.
			if(activity.getIntent().hasExtra("brightness")){
				final WindowManager.LayoutParams params = activity.getWindow().getAttributes();
				params.screenBrightness = 
						activity.getIntent().getFloatExtra("brightness", params.screenBrightness);
				brightness = params.screenBrightness;
				activity.getWindow().setAttributes(params); 
			}
		}
	    
	    @Override
		public final void onActivityResult(final int requestCode,
				final int resultCode, final Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			
			if(activity == null)
				return;
			
			// A canceled chooser leaves stored values and summaries unchanged.
			if (resultCode == RESULT_OK)
			{
				switch(requestCode){
				case 0:
		        	{
		    			SharedPreferences.Editor editor = 
		    					PreferenceManager.getDefaultSharedPreferences(activity).edit();
		    			editor.putString("WorkingFolder", data.getStringExtra("file_path"));
		    			editor.commit();
		    			workingFolderPreference.setSummary(data.getStringExtra("file_path"));
		        	}
				break;
				
				case 1:
		        	{
		    			SharedPreferences.Editor editor = 
		    					PreferenceManager.getDefaultSharedPreferences(activity).edit();
		    			editor.putString("FontPath", data.getStringExtra("file_path"));
		    			editor.commit();
		    			fontPathPreference.setSummary(data.getStringExtra("file_path"));
		        	}
				break;
				}
			}
		}

	    @Override
	    public final void onAttach(final Activity activity) {
	        super.onAttach(activity);

	        this.activity = (Preferences) activity;
	    }

	    @Override
	    public final void onCreate(final Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);

	        addPreferencesFromResource(R.xml.preferences);
	    }

	    @Override
	    public final void onDetach() {
	        super.onDetach();

	        activity = null;
	    }
	    
	    @Override
	    public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
	    	if(preference.getKey().equals("Font")){
				fontPreference.setSummary((String)newValue);
			} else if (preference.getKey().equals("Ext")) {
				extPreference.setSummary((String)newValue);
			} else if (preference.getKey().equals("DateTimeFormat")) {
				preference.setSummary((String)newValue);
			}
			// Returning true lets every change be saved; keys not matched above, such as
			// WorkingFolder and FontPath, keep their summary, which onActivityResult updates
			// instead.
			return true;
	    }
	}
	
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.preference);
        getFragmentManager().beginTransaction().replace(android.R.id.content, new PrefsFragment()).commit();
    }

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
	// The action-bar Up arrow just closes the screen; other items are left unhandled.
	switch (item.getItemId())
	{
		case android.R.id.home:
			finish();
			return true;
		}
		return false;
	}

	public static String getWorkingFolder(Context context){
		// Falls back to the external storage root when no folder was chosen.
		return PreferenceManager.getDefaultSharedPreferences(context).getString("WorkingFolder", externalStoragePath);
	}

}
