package com.dalvibex.international.sdk.base;

import android.app.Application;

import com.dalvibex.international.sdk.othersdk.AdjustHelper;
import com.dalvibex.international.sdk.othersdk.SdkManager;
import com.dalvibex.international.sdk.othersdk.appsFly.AppsFlyHelper;
import com.dalvibex.international.sdk.othersdk.firebase.FirebaseHelper;
import com.dalvibex.international.sdk.othersdk.googlepay.GoogleUtil;
import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.LogUtil;

/**
 * The SDK's start, named in the manifest: sets the context and starts the third-party SDKs that
 * the game's settings turn on.
 */
public class WanApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run first: ConfigUtil and MetaConfig open their assets through
        // AppUtils.getContext(), and everything after it reads the settings.
        AppUtils.init(this);
        SdkManager.init();
        LogUtil.showSdkInfo();
        AdjustHelper.initApplication(this);
        AppsFlyHelper.init(this);
        FirebaseHelper.onCreate(this);
        GoogleUtil.getGoogleAdId();
    }
}
