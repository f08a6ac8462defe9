/*
 * Adapts one ad network's interstitial ad to the AdsMogo adapter base. handle() resolves the
 * config interface, its activity and its config center, starts a timer and builds the network's ad
 * object, but only when the config center reports ad type 128. Load, failure and timeout events
 * are each reported back as a request result. showInterstitialAd() needs handle() to have run
 * first, because it uses the config interface and the ad object stored there.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.interstitial.AdsMogoInterstitialCore;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;
import com.five.adwoad.AdwoAdView;

import java.lang.ref.WeakReference;

public class AdwoInterstitialAdapter extends AdsMogoAdapter implements com.five.adwoad.j {
	private AdsMogoConfigInterface adsMogoConfigInterface;
	private AdsMogoConfigCenter configCenter;
	private com.five.adwoad.b_2 ad;
	final int SPLASH_AD_REQUEST = 10;
	
	
	/**
	 * These are static, so a value set through either setter below is shared by every instance of
	 * this adapter.
	 */
	private static AdwoInterstitialAdapter$ADWODesireAdForm adwoDisplayerForm;
	private static AdwoInterstitialAdapter$ADWODesireAdTYPE adwoDisplayerType;
	

	public AdwoInterstitialAdapter(AdsMogoConfigInterface adInterface,
			Ration ration) {
		super(adInterface, ration);
	}
	
	/**
	 * 设置显示广告形式
	 * @param typeForm 广告形式枚举值
	 */
	public static void setAdwoDisplayerForm(AdwoInterstitialAdapter$ADWODesireAdForm typeForm) {
		adwoDisplayerForm = typeForm;
	}
	
	/**
	 * 设置广告的现实类型
	 * @param typeType 广告类型枚举值
	 */
	public static void setAdwoDisplayerType(AdwoInterstitialAdapter$ADWODesireAdTYPE typeType) {
		adwoDisplayerType = typeType;
	}

	@Override
	public Ration click() {
		return getRation();
	}

	@Override
	public void finish() {
		// Clears the listener reference, so this adapter keeps no link to it once finished.
		this.adsMogoCoreListener = null;
		L.d("AdsMOGO SDK", "AdWo finish");
	}

	@Override
	public void handle() {
		// A missing link anywhere in this chain (config interface, activity reference, activity or
		// config center) returns without sending any result.
		adsMogoConfigInterface = (AdsMogoConfigInterface) adsMogoConfigInterfaceReference.get();
		if(adsMogoConfigInterface == null) {
			return;
		}
		WeakReference<Activity> activityReference = adsMogoConfigInterface
				.getActivityReference();
		if(activityReference == null) {
			return;
		}
		Activity activity = activityReference.get();
		if(activity == null) {
			return;
		}
		configCenter = adsMogoConfigInterface.getAdsMogoConfigCenter();
		if(configCenter == null) {
			return;
		}
		try {
			AdwoAdView.setAggChannelId((byte) 3);// 设置渠道ID
			// Only ad type 128 is handled; any other type is reported at once as a failed request.
			switch (configCenter.getAdType()) {
			case 128:
				try {
					// If the full-screen timer throws, the ordinary timer is started instead, so a
					// timer is still running for this request.
					startFullTimer();
				} catch (Exception e) {
					startTimer();
				}
				
				ad = new com.five.adwoad.b_2(activity, getRation().key, getRation().testmodel , this);
				ad.setDesireAdForm((byte) 0);// 为单个ad设置广告形式
				ad.setDesireAdType((byte) 0);// 为单个ad设置广告类型
				ad.a();
				L.d("FullScreenActivity", "onCreate");
				
				
				break;
			default:
				L.e("AdsMOGO SDK", "nonsupport type");
				sendInterstitialRequestResult(false);
			}
		} catch (Exception e) {
			sendInterstitialRequestResult(false);
		}

	}

	@Override
	public void onAdDismiss() {
		L.i("AdsMOGO SDK", "adwo onAdDismiss");
		sendInterstitialCloseed(false);
	}

	@Override
	public void onFailedToReceiveAd(com.five.adwoad.h info) {
		L.d("AdsMOGO SDK",
				("AdWo failure, code is " + info.a()));
		sendInterstitialRequestResult(false);
		
	}

	@Override
	public void onLoadAdComplete() {
		L.i("AdsMOGO SDK", "adwo onLoadAdComplete");
		// A completed load, not onReceiveAd, is what counts as a successful request.
		sendInterstitialRequestResult(true);
		
	}

	@Override
	public void onReceiveAd() {
		L.d_developer("AdsMOGO SDK", "AdWo onReceiveAd");
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "AdWo Time out");
		sendInterstitialRequestResult(false);
	}

	@Override
	public void showInterstitialAd() {
		WeakReference<Activity> activityReference = adsMogoConfigInterface
				.getActivityReference();
		if(activityReference == null) {
			return;
		}
		Activity activity = activityReference.get();
		// Nothing is shown into a missing or finishing activity, and in that case no result is
		// reported either.
		if(activity == null || activity.isFinishing()) {
			return;
		}
		super.showInterstitialAd();
		AdsMogoInterstitialCore adsMogoInterstitialCore = (AdsMogoInterstitialCore) adsMogoInterstitialCoreReference
				.get();
		// The ad is shown only when the interstitial core is still reachable and supplies a view;
		// otherwise the show is reported as a failed request.
		if (adsMogoInterstitialCore != null
				&& adsMogoInterstitialCore.onInterstitialGetView() != null) {
			
			ad.b();
			sendInterstitialShowSucceed();
			
		} else {
			sendInterstitialRequestResult(false);
		}
	}


}
