/*
 * Receives display events for a banner ad shown by AdLoadListener. Every callback, including a
 * render failure with its code and message, has an empty body, so none of these events causes any
 * action.
 */
package com.gallalio.android.EasyEdit;

import com.miui.zeus.mimo.sdk.BannerAd;

final class AdInteractionListener implements BannerAd.BannerInteractionListener {
    final AdLoadListener loadListener;

    AdInteractionListener(AdLoadListener l) {
        this.loadListener = l;
    }

    @Override
    public void onAdShow() {

    }

    @Override
    public void onAdDismiss() {

    }

    @Override
    public void onAdClick() {

    }

    @Override
    public void onRenderSuccess() {

    }

    @Override
    public void onRenderFail(int code, String message) {

    }
}
