package com.gallalio.android.EasyEdit;

import android.widget.SeekBar;

// The SeekBar listener for font size preference

final class TextSizeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final TextSizeSeekBarPreference preference;

    TextSizeSeekBarListener(TextSizeSeekBarPreference p) {
        this.preference = p;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        
    }

    /**
     * setTextSize(float) takes scaled pixels, so progress 14 previews at 24 sp. Only the preview
     * text changes here; nothing is stored.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 0 maps to a text size of 10
        preference.previewText.setTextSize(progress + 10);
    }
}
