/*
 * Forwards each color change from the dialog's picker into the preference's pendingColor, which
 * onDialogClosed saves on a positive result.
 */
package com.gallalio.android.EasyEdit.colorpicker;

import com.larswerkman.holocolorpicker.ColorPicker;

final class PreferenceColorListener implements ColorPicker.OnColorChangedListener {

	final ColorPickerPreference preference;
	
	PreferenceColorListener(ColorPickerPreference preference) {
		this.preference = preference;
	}

	@Override
	public final void onColorChanged(int color) {
		preference.pendingColor = color;
	}
}
