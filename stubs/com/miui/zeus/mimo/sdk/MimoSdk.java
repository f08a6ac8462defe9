// Stand-in for the ad network's SDK entry point, which no registry serves. It only records that
// the app initialised it; nothing goes over the network.
package com.miui.zeus.mimo.sdk;

import android.content.Context;

public final class MimoSdk {
    private static String appId;
    private static boolean staging;
    private static boolean debug;

    private MimoSdk() {
    }

    public static void init(Context context, String id) {
        appId = id;
    }

    public static void setStagingOn(boolean on) {
        staging = on;
    }

    public static void setDebugOn(boolean on) {
        debug = on;
    }

    static boolean isInitialized() {
        return appId != null;
    }
}
