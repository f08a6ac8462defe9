package com.gallalio.android.EasyEdit;

import android.view.View;
import android.widget.AdapterView;

final class PageSpinnerListener implements AdapterView.OnItemSelectedListener {

	final EditorFragment owner;

	PageSpinnerListener(EditorFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, final View arg1, int arg2,
			long arg3) {

		owner.showPage(arg2);
	}

}
