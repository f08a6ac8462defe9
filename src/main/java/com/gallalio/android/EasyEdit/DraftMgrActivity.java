/*
 * Stores text drafts in a private preferences file and lets the user pick one to return to the
 * caller or delete several. saveDraft writes each draft under a short label key. The list fragment
 * shows those keys as checkable rows. An action mode offers edit for a single checked row and
 * delete for one or more. Editing looks the label back up, returns the full text as an activity
 * result and closes the activity.
 */
package com.gallalio.android.EasyEdit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Map;
import java.util.Set;

public class DraftMgrActivity extends AppCompatActivity {
	public static final String EXTRA_DRAFTS_DATA = "extra_drafts_data";	
	public static void saveDraft(Context context, String text) {
		SharedPreferences sp = context.getSharedPreferences("EasyEdit_Drafts", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		final int LIMIT = 20;
		// The key is the first characters of the draft followed by "...", the value is the whole draft
		editor.putString(text.substring(0, Math.min(LIMIT, text.length())) + "...", text);
		// commit writes synchronously, so the draft is stored before saveDraft returns.
		editor.commit();
	}	
	public static final class DraftListFragment extends ListFragment {	
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.list_draft, container, false);
		}
		@Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);     
            adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice);
	        setListAdapter(adapter);	
	        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);	
	        getListView().setOnItemClickListener(new DraftItemClickListener(this));
	        // The adapter and choice mode must be set up before loadDrafts fills the rows.
	        loadDrafts();
        }
		public final void loadDrafts() {
			// activity is only non-null between onAttach and onDetach, so a call outside that
			// window leaves the list untouched.
			if (activity == null) {
				return;
			}
			SharedPreferences sp = activity.getSharedPreferences("EasyEdit_Drafts", MODE_PRIVATE);
			// Clearing first lets loadDrafts be called again to refresh the rows without
			// duplicating keys.
			adapter.clear();
			Map<String, ?> map = sp.getAll();
			if (map != null) {
				Set<String> keys = map.keySet();
				// Rows show only the label keys, in whatever order the key set iterates, not the
				// full draft text.
				for (String key : keys) {
					adapter.add(key);
				}
			}
		}		
		@Override
		public void onDetach() {
			super.onDetach();
			activity = null;
		}
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			this.activity = (DraftMgrActivity)activity;
		}
		DraftMgrActivity activity;
		ArrayAdapter<String> adapter;
		ActionMode actionMode;
		final class ActionModeCallback implements ActionMode.Callback {
			final DraftListFragment fragment = DraftListFragment.this;
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				menu.add(Menu.NONE, 1, Menu.NONE, R.string.edit)
			        .setIcon(R.drawable.ic_action_edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);			
			    menu.add(Menu.NONE, 2, 1, R.string.delete)
			        .setIcon(R.drawable.ic_action_del).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				return true;
			}
			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				boolean ret = false;
				int selCount = 0;				
				// Counts the checked rows on each prepare so the menu tracks the current
				// selection.
				for (int i = 0; i < adapter.getCount(); i++) {
					if (getListView().isItemChecked(i)) {
						selCount++;
					}
				}
				// Edit (id 1) works on exactly one draft, so it is hidden when two or more rows
				// are checked. With none checked, it returns false and leaves the menu unchanged.
				if (selCount > 1) {
					ret = true;
					menu.findItem(1).setVisible(false);					
				} else if (selCount == 1) {
					ret = true;
					menu.findItem(1).setVisible(true);						
				}
				return ret;
			}
			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				mode.finish();
				// The checked rows are counted again here because the selection may have changed
				// since prepare.
				int selCount = 0;
				String selectedLabel = null;				
				for (int i = 0; i < adapter.getCount(); i++) {
					if (getListView().isItemChecked(i)) {
						selCount++;
					}
				}	
				switch (item.getItemId()) {					
				case 1:
					if (selCount == 1) {
						for (int i = 0; i < adapter.getCount(); i++) {
							if (getListView().isItemChecked(i)) {
								selectedLabel = adapter.getItem(i);
								break;
							}			
						}
						if (selectedLabel != null && activity != null) {
							SharedPreferences sp = activity.getSharedPreferences("EasyEdit_Drafts", MODE_PRIVATE);
							// The label is the preferences key, so this yields the full draft text
							// stored by saveDraft.
							final String text = sp.getString(selectedLabel, null);
							if (text != null) {
								Intent intent = new Intent();
								intent.putExtra(EXTRA_DRAFTS_DATA, text);
								// The caller receives the draft under EXTRA_DRAFTS_DATA with
								// RESULT_OK.
								activity.setResult(RESULT_OK, intent);								
								activity.finish();
							}
						}
					}
					break;
				case 2:
					// Deletion asks for confirmation first, and the no button just dismisses the
					// dialog.
					if (selCount > 0 && activity != null) {
						new AlertDialog.Builder(activity)
							.setTitle(R.string.delete)
							.setMessage(R.string.delete_prompt)
							.setPositiveButton(android.R.string.yes, new DraftDeleteClickListener(this))
							.setNegativeButton(android.R.string.no, null)
							.create().show();
					} 
					break;    			
				}
				return true;
			}
			@Override
			public void onDestroyActionMode(ActionMode mode) {
			}	
		}
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true); 
    	// The list fragment fills the whole content area, replacing any fragment already there.
    	getFragmentManager().beginTransaction().replace(android.R.id.content, new DraftListFragment()).commit();    	
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {        
        switch (item.getItemId()) {
        case android.R.id.home:
        	finish();
        	break;
        default:        	
        	// Returning false leaves items other than home for other handlers to process.
        	return false;
        }
        return true;
    }
}
