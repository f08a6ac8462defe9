/*
 * Initializes the MimoSdk library once at process start with an app ID, then turns its staging and
 * debug modes off.
 */
package com.gallalio.android.EasyEdit;

import android.app.Application;

import com.miui.zeus.mimo.sdk.MimoSdk;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        MimoSdk.init(this, "YOUR_MIMO_APP_ID");

        MimoSdk.setStagingOn(false);
        MimoSdk.setDebugOn(false);
    }
}
