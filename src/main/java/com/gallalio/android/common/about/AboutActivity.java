/*
 * Shows an about screen for the app. start packs icon and name resource ids, the version name and
 * a screen brightness into an intent; onCreate finishes at once unless the name, icon and version
 * extras are present, then fills the views from them and applies the brightness to its window.
 * onClick opens the store page, a website or a donation page through ACTION_VIEW, or closes the
 * screen. Layout, view, drawable and string ids come from AboutResources.
 */
package com.gallalio.android.common.about;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.gallalio.android.EasyEdit.R;

import java.util.Calendar;

public class AboutActivity extends Activity implements View.OnClickListener 
{
	private Button rateButton;
	private Button websiteButton;
	private Button donateButton;
	private Button closeButton;
	private TextView nameView;
	private TextView descriptionView;
	private TextView versionView;
	
	/**
	 * Returns the installed versionName, or "" when it is null, empty, or the lookup throws (ver
	 * is still "" in that case).
	 */
	private static String getAppVersion(Context context) 
	{
	    String ver = "";
	    try 
	    {
	        ver = context.getPackageManager().getPackageInfo(
	                context.getPackageName(), 0).versionName;
	        
	        return (ver == null || ver.length() <= 0) ? "" : ver;
	    } 
	    catch (Exception e) { } 

	    return ver;
	}
	
	public static void start(Context context, float screenBrightness)
	{
		Intent intent = new Intent(context, AboutActivity.class);
		// Icon and name travel as resource ids and are resolved in onCreate.
		intent.putExtra("app_icon", R.drawable.ic_launcher);
		intent.putExtra("app_name", R.string.app_name);
		intent.putExtra("app_ver", getAppVersion(context));
		// Always added, so launches through start always reach the brightness branch in onCreate.
		intent.putExtra("app_Brightness", screenBrightness);
		context.startActivity(intent);
	}
	
	@Override
	public void onClick(View v) 
	{		
		// The try covers every branch, so a failure such as no app able to handle the URI is
		// ignored silently.
		try {
		if (v == rateButton) {
			// The market scheme asks a store app for this package's details page, started in a new
			// task.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else if (v == websiteButton) {
			Uri uri = Uri.parse("http://www.developer.example/");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);	
		} else if (v == donateButton) {
			Uri uri = Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_xclick&business=donate@developer.example&item_name=Donate");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);	
			// Only the donate branch also closes the about screen after launching its page.
			finish();
		} else if (v == closeButton) {
			finish();
		}
		}catch (Exception e) { }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(AboutResources.LayoutIds.activityLayout);
		
		// get intent data
		Intent intent = getIntent();
		// All three extras are read below; without them there is nothing to show, so the activity
		// closes before touching any views.
		if (intent == null || !intent.hasExtra("app_name")
				|| !intent.hasExtra("app_icon")
				|| !intent.hasExtra("app_ver"))
		{
			finish();
			return;
		}
		
		// find relevant view
		rateButton = findViewById(AboutResources.ViewIds.rateButton);
		websiteButton = findViewById(AboutResources.ViewIds.websiteButton);
		donateButton = findViewById(AboutResources.ViewIds.donateButton);
		closeButton = findViewById(AboutResources.ViewIds.closeButton);
		nameView = findViewById(AboutResources.ViewIds.nameView);
		descriptionView = findViewById(AboutResources.ViewIds.descriptionView);
		versionView = findViewById(AboutResources.ViewIds.versionView);
		// set button listener
		rateButton.setOnClickListener(this);
		websiteButton.setOnClickListener(this);
		donateButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		
		String appName = getString(intent.getIntExtra("app_name", 
				AboutResources.StringIds.defaultAppName));
		Drawable drawable = getResources().getDrawable(intent.getIntExtra("app_icon", 
				AboutResources.DrawableIds.defaultAppIcon));
		// setCompoundDrawables draws nothing unless bounds are set, so the drawable is sized to
		// its minimum width and height.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		nameView.setText(appName);
		nameView.setCompoundDrawables(drawable, null, null, null);
		// The layout's text is used as a format template, filled in with the app name; the version
		// line below works the same way.
		descriptionView.setText(String.format(descriptionView.getText().toString(), appName));
		versionView.setText(String.format(versionView.getText().toString(), intent.getStringExtra("app_ver")));
		
		TextView copyrightView = findViewById(AboutResources.ViewIds.copyrightView);
		copyrightView.setText(String.format(getString(AboutResources.StringIds.copyrightFormat), 
				Calendar.getInstance().get(Calendar.YEAR)));

		if (intent.hasExtra("app_Brightness")) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// screenBrightness ranges from 0 to 1, with a negative value meaning the system
			// setting; the current value is the fallback if the extra cannot be read as a float.
			lp.screenBrightness = intent.getFloatExtra("app_Brightness", lp.screenBrightness);
			getWindow().setAttributes(lp);
		}
	}
}
