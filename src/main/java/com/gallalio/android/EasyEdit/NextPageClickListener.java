/*
 * Forwards a button click to the editor fragment's nextPage, keeping the fragment for the
 * listener's lifetime.
 */
package com.gallalio.android.EasyEdit;

import android.view.View;
import android.view.View.OnClickListener;

final class NextPageClickListener implements OnClickListener {
	final EditorFragment fragment;
	NextPageClickListener(final EditorFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(final View v) {
		fragment.nextPage();
	}
}
