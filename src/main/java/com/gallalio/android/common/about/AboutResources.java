/*
 * Holds fixed integer resource ids for AboutActivity's layout, views, default icon and strings,
 * grouped by resource kind in nested classes. They are literal values rather than references to
 * the generated R class, so they must match the app's compiled resources.
 */
package com.gallalio.android.common.about;

public final class AboutResources 
{
	public static final class LayoutIds
	{
		public static final int activityLayout = 2131361820;
	}

	public static final class ViewIds
	{
		public static final int rateButton = 2131230770;
		public static final int websiteButton = 2131230771;
		public static final int donateButton = 2131230766;
		public static final int closeButton = 2131230767;
		public static final int nameView = 2131230920;
		public static final int descriptionView = 2131230922;
		public static final int versionView = 2131230923;
		public static final int copyrightView = 2131230921;
	}

	public static final class DrawableIds
	{
		public static final int defaultAppIcon = 2131165298;
	}

	public static final class StringIds
	{
		public static final int defaultAppName = 2131492906;
		public static final int copyrightFormat = 2131492922;
	}
}
