// Stand-in for the ad network's SDK entry point, which no registry serves. It only records that
// the app initialised it; nothing goes over the network.
package com.miui.zeus.mimo.sdk;

import android.content.Context;

public final class MimoSdk {
    private static String appId;

    private MimoSdk() {
    }

    public static void init(Context context, String id) {
        appId = id;
    }

    public static void setStagingOn(boolean on) {
        // No staging server here.
    }

    public static void setDebugOn(boolean on) {
        // Nothing to log.
    }

    static boolean isInitialized() {
        return appId != null;
    }
}
