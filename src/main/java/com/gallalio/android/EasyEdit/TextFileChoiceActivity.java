/*
 * Lets the user pick a plain-text file, either from a MediaStore listing or through the generic
 * file chooser, and returns its path as the "file_path" result extra. FileListFragment starts a
 * background scan as soon as it attaches; the scan fills the shared files list with title and path
 * maps and then installs a two-line adapter over it, so list positions index files directly. The
 * explorer button's chooser result arrives at the activity with request code 1 and is forwarded
 * unchanged.
 */
package com.gallalio.android.EasyEdit;

import android.app.Activity;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class TextFileChoiceActivity extends AppCompatActivity {
	public static final class FileListFragment extends ListFragment implements OnItemClickListener
	{
		/**
		 * Written only by the background scan and read by the adapter and onItemClick once the
		 * scan has posted.
		 */
		private final ArrayList<HashMap<String, String>> files = new ArrayList<HashMap<String, String>>();
		TextFileChoiceActivity activity;
		private ScanTask scanTask;
		
		private final class ScanTask extends AsyncTask<Void, Void, Object>
		{
			/**
			 * Shown in onPreExecute and dismissed either by onPostExecute or by the fragment's
			 * onDetach.
			 */
			ProgressDialog progressDialog;
			@Override
			protected void onPostExecute(Object result) {
				// A fragment detached mid-scan skips building the adapter.
				if(activity == null) return;

				final ListAdapter listAdapter = new SimpleAdapter(activity, files,
						android.R.layout.simple_list_item_2,
						new String[] { "title", "_data"},
						new int[] { android.R.id.text1, android.R.id.text2 });
				setListAdapter(listAdapter);
				if(progressDialog != null) progressDialog.dismiss();
			}
			@Override
			protected Object doInBackground(Void... params) {
					if(activity == null) return null;
					
					// Clearing first keeps a rescan from appending duplicates to earlier results.
					files.clear();
					final String[] proj = { MediaStore.Files.FileColumns.TITLE,
											MediaStore.Files.FileColumns.DATA, 
											};
					
					final Uri uri = MediaStore.Files.getContentUri("external");

					final String mimeTypeTextPlain = "text/plain";
					
				    // Only rows whose MIME type is text/plain are selected, largest files first.
				    final Cursor cursor = activity.getContentResolver().query(uri, proj, "("+MediaStore.Files.FileColumns.MIME_TYPE + "=='"+mimeTypeTextPlain+"')", null, MediaStore.Files.FileColumns.SIZE + " DESC");
				    if(cursor != null){
						// An empty result or a null cursor leaves files empty, giving an empty
						// list.
						if (cursor.moveToFirst())
						{
							final int idxData = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
							final int idxTitle = cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE);
							do
							{
								final HashMap<String, String> map = new HashMap<String, String>();
								map.put("title", cursor.getString(idxTitle));
								map.put("_data", cursor.getString(idxData));
								files.add(map);
							} while (cursor.moveToNext());
						}
						cursor.close();
				    }
			
		    
			return null;
			}
			@Override
			protected void onPreExecute() {

				// Runs on the UI thread before doInBackground, with activity already set by
				// onAttach.
				progressDialog =  ProgressDialog.show(activity, getString( R.string.app_name ) , getString(R.string.loading), true);
				
			}
		}
	
		@Override
		public final void onActivityCreated(final Bundle savedInstanceState) {
		    super.onActivityCreated(savedInstanceState);
		    
		    getListView().setOnItemClickListener(this);
		}
		
		@Override
		public final void onAttach(final Activity activity) {
			super.onAttach(activity);
			
			this.activity = (TextFileChoiceActivity)activity;
			
			// The scan runs once per attach, before any view exists; onPostExecute sets the
			// adapter later.
			if(this.activity != null) scanTask = (ScanTask) new ScanTask().execute();
		}

	    @Override
		public final View onCreateView(
	            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
	        final View view = inflater.inflate(R.layout.list_textfile, container, false);

	        final Button buttonExplorer = view.findViewById(R.id.buttonExplorer);
	        buttonExplorer.setOnClickListener(new ExplorerClickListener(this));
	        
	        return view;
	    }
	    
		@Override
		public final void onDetach() {
			super.onDetach();
			// A scan still running gets no activity to post to, so its dialog goes now.
			if(scanTask != null && scanTask.progressDialog != null) scanTask.progressDialog.dismiss();
		
			activity = null;
		}
		
		@Override
		public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			// position matches files because the adapter wraps that same list.
			final HashMap<String, String> item = files.get(position);
			if(item.containsKey("_data") && activity != null)
			{
				final Intent result = new Intent();
				result.putExtra("file_path", item.get("_data"));
				activity.setResult(RESULT_OK, result);
				// Finishing here hands the chosen path back to whoever started this activity.
				activity.finish();
			}
		}
	}


	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if(requestCode == 1)
			{
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Versions before Honeycomb close at once with the default canceled result.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			finish();
			return;
		}
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		final FileListFragment fragment = new FileListFragment();
		// The activity's only content is the list fragment.
		getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId())
		{
		case android.R.id.home:
			finish();
			return true;
		}
		return false;
	}
	
}
