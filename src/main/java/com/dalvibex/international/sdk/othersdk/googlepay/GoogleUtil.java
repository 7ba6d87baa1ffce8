/*
 * Fetches the device's advertising ID on a pooled background thread, since the Play services
 * lookup blocks, and saves it through SpUtil when one is found. Callers get nothing back and must
 * read the saved value later.
 */
package com.dalvibex.international.sdk.othersdk.googlepay;

import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.dalvibex.international.sdk.thread.ThreadPoolProxyFactory;
import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.SpUtil;

public class GoogleUtil {
	
	
	 public static void getGoogleAdId(){
	        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
	            @Override
	            public void run() {
	                AdvertisingIdClient.Info adInfo = null;
	                // A failed lookup leaves adInfo null, so the ID falls back to the empty string
	                // below.
	                try {
	                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(AppUtils.getContext());
	                } catch (Exception e) {
	                    e.getMessage();
	                }
	                //判断是否是Limit Ad tracking
	                LogUtil.i(" Google ad id isLimitAdTrackingEnabled :"+ (adInfo != null && adInfo.isLimitAdTrackingEnabled()));
	                String adId = "";
	                if (adInfo != null) {
	                    adId = adInfo.getId();
	                }
	                LogUtil.e("GID: " + adId);
	                
	                // An empty ID ends the task without calling SpUtil, so only a real ID is ever
	                // written.
	                if (TextUtils.isEmpty(adId)){
	                	return;
	                }
	                SpUtil.setGoogleADID(adId);
	            }
	        });
	    }

}
