// Stand-in for an app store's update check, which no registry serves. It reaches no store and
// always finds no update, so nothing is offered.
package com.xiaomi.market.sdk;

import android.content.Context;

public final class XiaomiUpdateAgent {
    private XiaomiUpdateAgent() {
    }

    public static void setCheckUpdateOnlyWifi(boolean wifiOnly) {
        // No network is used, so the choice of network changes nothing.
    }

    public static void update(Context context, boolean manual) {
        // No store to ask: there is never a newer version.
    }
}
