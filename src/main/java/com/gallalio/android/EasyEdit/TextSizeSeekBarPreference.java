/*
 * Dialog preference that edits a stored integer with a seek bar from 0 to 60, beneath a preview
 * line showing the app name. The dialog content is built in code each time it is prepared,
 * starting from the persisted value or 10, and the value is saved only when the dialog is
 * confirmed.
 */
package com.gallalio.android.EasyEdit;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class TextSizeSeekBarPreference extends DialogPreference
{
	private SeekBar seekBar;
	TextView previewText;
	/**
	 * Created once per preference and attached to every new seek bar.
	 */
	final SeekBar.OnSeekBarChangeListener seekBarChangeListener = new TextSizeSeekBarListener(this);
	private final Context context;
	
	public TextSizeSeekBarPreference(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onDialogClosed(final boolean positiveResult)
	{
		super.onDialogClosed(positiveResult);
		// seekBar here is the one built in onPrepareDialogBuilder, which runs before the dialog
		// can close; cancelling leaves the stored value untouched.
		if (positiveResult)persistInt(seekBar.getProgress());
	}

	@Override
	protected void onPrepareDialogBuilder(final AlertDialog.Builder builder)
	{
		super.onPrepareDialogBuilder(builder);
		final LinearLayout linearlayout = new LinearLayout(context);
		linearlayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		linearlayout.setMinimumWidth(400);
		linearlayout.setPadding(20, 20, 20, 20);
		linearlayout.setGravity(Gravity.BOTTOM);
		linearlayout.setOrientation(LinearLayout.VERTICAL);
		previewText = new TextView(context);
		previewText.setText(R.string.app_name);
		previewText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		previewText.setGravity(Gravity.CENTER);
		
		seekBar = new SeekBar(context);
		seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
		// With max 60 and the default 10, the bar starts a sixth of the way along.
		seekBar.setMax(60);
		seekBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		seekBar.setProgress(getPersistedInt(10));
		
		linearlayout.addView(previewText);
		linearlayout.addView(seekBar);
		builder.setView(linearlayout);
	}
}
