/*
 * A dialog preference that stores an ARGB color int in SharedPreferences under its key. The row
 * view shows the title, a summary tinted with the stored color and a ColorPanelView swatch.
 * Opening the dialog builds a color picker with saturation/value and opacity bars, seeded with the
 * stored color, and each picker change is written to pendingColor through PreferenceColorListener.
 * On a positive close, pendingColor updates the row, is committed, and is passed to the change
 * listener.
 */
package com.gallalio.android.EasyEdit.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;
import com.gallalio.android.EasyEdit.R;

/**
 * A preference type that allows a user to choose a color
 *
 * @see android.preference.DialogPreference
 */
public class ColorPickerPreference extends DialogPreference {

	private ColorPanelView colorPanel;
	private TextView summaryView;
	private int currentColor;
	private final int defaultColor =  0xFF000000;
	/**
	 * Package-private so PreferenceColorListener can write it; it is reset to the stored color
	 * whenever the dialog is built, so confirming without moving the picker saves the unchanged
	 * color.
	 */
	int pendingColor;
	
	public ColorPickerPreference(Context context) {
		this(context,null);
	}
	
	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The initialColor attribute gives the starting color; opaque black is used if it
		// is absent.
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.colorpicker);
		currentColor = arr.getColor(R.styleable.colorpicker_initialColor, defaultColor);
		arr.recycle();
	}

	/**
	 * Reads initialColor the same way as the two-argument constructor, passing defStyle on to the
	 * superclass.
	 */
	public ColorPickerPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.colorpicker);
		currentColor = arr.getColor(R.styleable.colorpicker_initialColor, defaultColor);
		arr.recycle();
	}

	@Override
	protected View onCreateView(ViewGroup parent) {

		super.onCreateView(parent);
		// The superclass view is created but discarded; this custom layout must contain the title,
		// summary and imageViewColor ids used below.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.colorpicker, null);
		TextView title = view.findViewById(android.R.id.title);
		title.setText(getTitle());
		summaryView = view.findViewById(android.R.id.summary);
		summaryView.setText(getSummary());
		colorPanel = view.findViewById(R.id.imageViewColor);
		// A stored value takes precedence, so initialColor matters only while the key has no value
		// yet.
		currentColor = getPreferenceManager().getSharedPreferences().getInt(getKey(), currentColor);
		summaryView.setTextColor(currentColor);
    	colorPanel.setColor(currentColor);
		return view;
	}
	
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		
		if (positiveResult) {	
			int newColor = pendingColor;
			// Relies on summaryView and colorPanel having been set by onCreateView.
			summaryView.setTextColor(newColor);
	    	colorPanel.setColor(newColor);
			SharedPreferences.Editor editor = getEditor();
			editor.putInt(getKey(), newColor);
			// commit writes synchronously; callChangeListener runs after the save and its boolean
			// result is not used, so a listener returning false does not undo it.
			editor.commit();
			callChangeListener(newColor);
		}
	}
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(
		      Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_color_picker, null);
		builder.setView(view);
		
		ColorPicker picker = view.findViewById(R.id.picker);
		SVBar svBar = view.findViewById(R.id.svbar);
		OpacityBar opacityBar = view.findViewById(R.id.opacitybar);
	
		// Linking the bars makes their adjustments change the picker's color.
		picker.addSVBar(svBar);
		picker.addOpacityBar(opacityBar);
    	currentColor = getPreferenceManager().getSharedPreferences().getInt(getKey(), currentColor);
    	pendingColor = currentColor;
	    // The old center color keeps the stored color on display as the previous color while the
	    // user picks a new one.
	    picker.setOldCenterColor(currentColor);
	    picker.setColor(currentColor); 
		    
	    picker.setOnColorChangedListener(new PreferenceColorListener(this));
	}
	


}
