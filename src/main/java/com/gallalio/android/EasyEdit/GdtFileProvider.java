/*
 * Reuses the support library FileProvider unchanged under its own class name.
 */
package com.gallalio.android.EasyEdit;

import android.support.v4.content.FileProvider;

public class GdtFileProvider extends FileProvider {
}
