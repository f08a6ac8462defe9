/*
 * Runs a splash ad from the same ad network through the AdsMogo adapter base. handle() resolves
 * the activity and config center, starts the splash timer and builds the network's display object
 * with form 1. A completed load reports success with code 33. Failure, timeout and setup errors
 * end the request instead. Every path that reports an error or the end of play then clears the
 * listener, so any later events find no listener.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;
import com.five.adwoad.AdwoAdView;

import java.io.File;
import java.lang.ref.WeakReference;

public class AdwoSplashAdapter extends AdsMogoAdapter implements com.five.adwoad.j{

	private AdsMogoConfigInterface adsMogoConfigInterface;
	private AdsMogoConfigCenter configCenter;
	private com.five.adwoad.b_2 display;
	private Activity activity;
	boolean isSucces = false;

	public AdwoSplashAdapter(AdsMogoConfigInterface adInterface, Ration ration) {
		super(adInterface, ration);
	}

	/**
	 * Deletes a file, or a directory after deleting its contents depth-first, and ignores a
	 * missing path. If a child cannot be removed, its directory stays too, because File.delete
	 * fails on a non-empty directory.
	 */
	public void DeleteFile(File file) {
		if (file.exists()) {// 判断文件是否存在
			if (file.isFile()) {// 判断是否是文件
				file.delete();// 删除文件
			 } else if (file.isDirectory()) {// 否则如果它是一个目录
					File[] files = file.listFiles();// 声明目录下所有的文件 files[];
					// listFiles returns null on an I/O error. Both that case and an empty
					// directory go straight to deleting the path itself.
					if(files == null || files.length == 0) {
						file.delete();// 删除路径
						return;
					}
					for (int i = 0;i < files.length; i++) {// 遍历目录下所有的文件
						DeleteFile(files[i]);// 把每个文件用这个方法进行迭代
					}
					file.delete();// 删除路径
				}
		}
	}
	
	
	@Override
	public Ration click() {
		return null;
	}

	@Override
	public void finish() {
		L.d("AdsMOGO SDK", "adwoSplash finish");
		// The field is nulled right after c() is called, so finish() and requestTimeOut() never
		// call it twice on the same object.
		if(display != null) {
			display.c();
			display = null;
		}
		if (this.adsMogoCoreListener != null) {
			this.adsMogoCoreListener = null;
		}
	}

	@Override
	public void handle() {
		L.d("AdsMOGO SDK", "adwo splash handle");
		try {
			isSucces = false;
			adsMogoConfigInterface = (AdsMogoConfigInterface) adsMogoConfigInterfaceReference.get();
			if(adsMogoConfigInterface == null) {
				return;
			}
			WeakReference<Activity> activityReference = adsMogoConfigInterface
					.getActivityReference();
			if(activityReference == null) {
				return;
			}
			activity = activityReference.get();
			if(activity == null) {
				return;
			}
			configCenter = adsMogoConfigInterface.getAdsMogoConfigCenter();
			if(configCenter == null) {
				return;
			}
			// The timer is started before the display object is built, so it is already running
			// while the network sets up.
			startSplashTimer();
			AdwoAdView.setAggChannelId((byte) 3);// 设置渠道ID
			display = new com.five.adwoad.b_2(activity, getRation().key, getRation().testmodel, this);
			display.setDesireAdForm((byte) 1);// 为单个ad设置广告形式
			display.setDesireAdType((byte) 0);// 为所有ad设置广告类型
			display.a();// 为启动类型广告启动展示功能
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "adwo splash err"+e);
			shoutdownTimer();
			if (this.adsMogoCoreListener != null) {
				this.adsMogoCoreListener.requestAdFail(null);
			}
			
			this.adsMogoCoreListener = null;
		}
		
	}

	@Override
	public void onAdDismiss() {
		L.d("AdsMOGO SDK", "adwo splash onSplashDismiss");
		sendPlayEnd();
	}

	@Override
	public void onFailedToReceiveAd(com.five.adwoad.h info) {
		L.e("AdsMOGO SDK", "adwo splash onFailedToReceiveAd: " + info);
		sendResult(false);
	}

	@Override
	public void onLoadAdComplete() {
		L.d_developer("AdsMOGO SDK", "adwo splash onLoadAdComplete");
		shoutdownTimer();
		// This relies on display still being set. It is nulled only by finish() and
		// requestTimeOut().
		display.b();
		sendResult(true);
	}

	@Override
	public void onReceiveAd() {
		L.i("AdsMOGO SDK", "adwo splash onReceiveAd");
	}

	@Override
	public void requestTimeOut() {
		super.requestTimeOut();
		L.e("AdsMOGO SDK", "AdWo splash Time out");
		if (display != null) {
			display.c();
			display = null;
		}
		sendErrorPlayEnd();
	}
	
	/**
	 * Success reports code 33 and keeps the listener for the later playEnd. Failure goes through
	 * sendErrorPlayEnd, which clears the listener. With no listener nothing is sent, but the timer
	 * is still stopped.
	 */
	public void sendResult(boolean isSucceed) {
		shoutdownTimer();
		if (this.adsMogoCoreListener != null) {
			if (isSucceed) {
				this.adsMogoCoreListener.requestAdSuccess(null,33);
			}else{
				sendErrorPlayEnd();
			}
		}
	}
	
	/**
	 * 发送播放结束消息
	 */
	public void sendErrorPlayEnd() {
		// Exceptions thrown by the listener are logged and swallowed, and the listener is cleared
		// in either case.
		try {
			if (this.adsMogoCoreListener != null) {
				this.adsMogoCoreListener.ErrorPlayEnd();
			}
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "aduu splash "+e.getMessage());
		}
		
		this.adsMogoCoreListener = null;
	}

	/**
	 * 发送播放结束消息
	 */
	public void sendPlayEnd() {
		shoutdownTimer();
		// Unlike sendErrorPlayEnd, the listener is cleared only inside the null check. The effect
		// is the same.
		if (this.adsMogoCoreListener != null) {
			this.adsMogoCoreListener.playEnd();
			this.adsMogoCoreListener = null;
		}
	}

}
