package com.gallalio.android.EasyEdit;

import android.view.View;

/**
 * Scrolls the editor's scroll view back to the top when the button is clicked.
 */
final class TopButtonListener implements View.OnClickListener {

	final EditorFragment owner;

	TopButtonListener(EditorFragment efragment) {
		owner = efragment;
	}

	@Override
	public void onClick(View v) {
		owner.scrollView.scrollTo(0, 0);
	}
}
