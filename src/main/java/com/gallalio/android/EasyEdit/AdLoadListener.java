/*
 * Handles the result of loading a banner ad. A failure is only logged as a warning. A success
 * places the ad in the activity's adcontainer layout and passes its display events to a new
 * AdInteractionListener.
 */
package com.gallalio.android.EasyEdit;

import android.util.Log;
import android.widget.FrameLayout;

import com.miui.zeus.mimo.sdk.BannerAd;

final class AdLoadListener implements BannerAd.BannerLoadListener {
    final EasyEditActivity activity;

    AdLoadListener(EasyEditActivity a) {
        this.activity = a;
    }

    @Override
    public void onAdLoadFailed(int code, String message) {
        // The log text is the message, then "@", then the code; for example, message "timeout"
        // with code 3 logs "timeout@3".
        Log.w("LoadFailed", message + "@" + code);
    }

    @Override
    public void onBannerAdLoadSuccess() {
        FrameLayout container = activity.findViewById(R.id.adcontainer);
        // Shows whichever ad the activity's bannerAd field holds at this moment.
        activity.bannerAd.showAd(container, new AdInteractionListener(this));
    }
}
