/*
 * Remembers, per file path, the page and selection last used, as one JSON object stored in default
 * shared preferences under "_pref_recents". Each key is an MD5-derived string of the path and each
 * value is an entry serialized as its own JSON text. The constructor loads the object, and put and
 * clear rewrite the whole preference on every change.
 */
package com.gallalio.android.EasyEdit;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class RecentsManager {
	private final Context context;
	
	public final class RecentEntry {
		public String fileName;
		public String filePath;
		public int page;
		public int selStart;
		public int selEnd;
		
		/**
		 * Missing fields take defaults; unparseable text leaves both names null and the numbers 0.
		 */
		public RecentEntry(final String json){
			try {
				final JSONObject obj = new JSONObject( json );
				filePath = obj.optString("filepath", "");
				fileName = obj.optString("filename", "");
				page = obj.optInt( "page", 0 );
				selStart = obj.optInt( "selstart", 0 );
				selEnd = obj.optInt( "selend", 0 );
			} catch (JSONException e) {
				selStart = selEnd = page = 0;
			}
		}
		public RecentEntry(){
		}
		@Override
		public final String toString() {
			try {
				final JSONObject obj = new JSONObject();
				obj.put( "filepath" , filePath );
				obj.put( "filename" , fileName );
				obj.put( "page" , page );
				obj.put( "selstart" , selStart );
				obj.put( "selend" , selEnd );
				return obj.toString();
			} catch (JSONException e) {
				return "";
			}
		}
	}
	
	private JSONObject recents;
	public RecentsManager(final Context context){
		this.context = context;
		
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Stored text that is missing or malformed yields an empty set of recents.
		final String ps = prefs.getString("_pref_recents", null);
		if( ps != null ){
			try {
				recents = new JSONObject( ps );
			} catch (JSONException e) {}
		}
		
		if( recents == null ) recents = new JSONObject();
	}
	// Key built from the MD5 digest, each byte appended as a signed decimal number
	private static String md5(final String s) { 
	    try { 
	        final MessageDigest digest = MessageDigest.getInstance("MD5"); 
	        digest.update(s.getBytes()); 
	        final byte messageDigest[] = digest.digest(); 

	        StringBuffer key = new StringBuffer(); 
	        // For example, a digest byte of 0xF0 appends "-16", so keys are digit strings with
	        // minus signs and no separators.
	        for(byte d : messageDigest) 
	                key.append(d); 
	        return key.toString(); 
	    } catch(NoSuchAlgorithmException e) { 
	        return ""; 
	    } 
	}
	/**
	 * An unknown path makes getString throw, which is reported as null.
	 */
	public final RecentEntry get(final String path){
		if( recents == null ) return null;
		try {
			return new RecentEntry( recents.getString( md5( path ) ) );
		} catch (JSONException e) {
			return null;
		}
	}
	public final void clear(){
		recents = new JSONObject();

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString("_pref_recents", recents.toString());
		editor.commit();
	}
	public final void put(final String path, final int page, final int selStart, final int selEnd){
		final RecentEntry entry = new RecentEntry();
		entry.fileName = new File(path).getName();
		entry.filePath = path;
		entry.page = page;
		entry.selStart = selStart;
		entry.selEnd = selEnd;
		// Any JSONException skips the write, so the preference keeps its previous text.
		try {
			final String md5path = md5(path);
			// Removing first makes put re-insert the key rather than update it in place.
			if(recents.has(md5path))
				recents.remove( md5path );
			// The entry object itself is stored; get and getPaths read it back through getString
			// as its JSON text.
			recents.put( md5path , entry );
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putString("_pref_recents", recents.toString());
			editor.commit();
		} catch (JSONException e) {}
	}
	public final String[] getPaths(){
		try {
			final Iterator<?> it = recents.keys();
			final ArrayList<String> paths = new ArrayList<String>();
			while(it.hasNext()){
				// Entries that fail to parse contribute a null path.
				paths.add( new RecentEntry( recents.getString( it.next().toString() ) ).filePath );
			}
			final String[] strings = new String[ paths.size() ];
			paths.toArray( strings );
			return strings;
		} catch (JSONException e) {
			// null comes back only on a JSON error; an empty array means nothing is stored.
			return null;
		}
	}
}
