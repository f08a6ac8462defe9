// Stand-in for the ad network's banner, which no registry serves. No network: a load answers
// through its listener on the main thread (success once MimoSdk.init ran, failure before), and
// showAd puts a plain text view in the container.
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Loads post their reply to the main looper, so the listener runs after loadAd returns; destroy
 * before then silences that reply and also detaches the last view shown. showAd empties the
 * container before adding its view.
 */
public class BannerAd {
    public interface BannerLoadListener {
        void onAdLoadFailed(int code, String message);

        void onBannerAdLoadSuccess();
    }

    public interface BannerInteractionListener {
        void onAdShow();

        void onAdDismiss();

        void onAdClick();

        void onRenderSuccess();

        void onRenderFail(int code, String message);
    }

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView view;
    private boolean destroyed;

    public BannerAd(Activity activity) {
        this.activity = activity;
    }

    public void loadAd(final String adId, final BannerLoadListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed)
                    return;
                if (MimoSdk.isInitialized())
                    listener.onBannerAdLoadSuccess();
                else
                    listener.onAdLoadFailed(-1, "sdk not initialised");
            }
        });
    }

    public void showAd(ViewGroup container, BannerInteractionListener listener) {
        if (destroyed || container == null) {
            listener.onRenderFail(-2, "no container");
            return;
        }
        view = new TextView(activity);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.DKGRAY);
        container.removeAllViews();
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        listener.onRenderSuccess();
        listener.onAdShow();
    }

    public void destroy() {
        destroyed = true;
        if (view != null && view.getParent() instanceof ViewGroup)
            ((ViewGroup) view.getParent()).removeView(view);
        view = null;
    }
}
