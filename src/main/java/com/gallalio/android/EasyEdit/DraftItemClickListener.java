/*
 * Ties item taps in the draft list to the fragment's contextual action mode: with choice mode off
 * it ends any open action mode, otherwise it starts one and stores it in the fragment's actionMode
 * field.
 */
package com.gallalio.android.EasyEdit;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

final class DraftItemClickListener implements OnItemClickListener {
	final DraftMgrActivity.DraftListFragment fragment;
	DraftItemClickListener(final DraftMgrActivity.DraftListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
	
		if (fragment.getListView().getChoiceMode() == ListView.CHOICE_MODE_NONE)
		{
				if(fragment.actionMode != null)fragment.actionMode.finish();
		}
		else
		{
			// The callback is an inner instance bound to this fragment, and the stored mode is
			// what the choice-mode-off branch later finishes.
			if(fragment.activity != null) fragment.actionMode = fragment.activity.startActionMode(fragment.new ActionModeCallback());
		}
	}
}
