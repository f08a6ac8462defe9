/*
 * Connects the page spinner to the editor, forwarding each selected position to showPage so that
 * the chosen page is displayed.
 */
package com.gallalio.android.EasyEdit;

import android.view.View;
import android.widget.AdapterView;

final class PageSpinnerListener implements AdapterView.OnItemSelectedListener {

	final EditorFragment owner;

	PageSpinnerListener(EditorFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, final View view, int position,
			long id) {

		owner.showPage(position);
	}

}
