package com.dalvibex.international.sdk.othersdk.navercafe;

import android.content.Context;
import android.text.TextUtils;

import com.naver.glink.android.sdk.Glink;
import com.dalvibex.international.sdk.othersdk.SdkManager;
import com.dalvibex.international.sdk.utils.LogUtil;

public class NaverCafeHelper {

    /**
     * Set only by a successful pass through init; startHome and setFloatViewVisible do nothing
     * while it is false.
     */
    private static boolean isInit;

    /**
     * 初始化</br>
     * 仅在 naver cafe 可用且参数有效时进行初始化
     *
     * @param context      - 应用上下文
     * @param cafeId       - NAVER CAFE的id
     * @param clientId     - NAVER 的 client id
     * @param clientSecret - NAVER 的 client secret
     */
    public static void init(Context context, int cafeId, String clientId, String clientSecret) {
        // When the cafe is not usable, init returns silently and isInit stays false.
        if (!SdkManager.isNaverCafeUseable()){
            return;
        }
        if (context == null) {
            LogUtil.e("naver sdk init error: context is empty!");
            return;
        }
        if (TextUtils.isEmpty(clientId)) {
            LogUtil.e("naver sdk init error: clientId is empty!");
            return;
        }
        if (TextUtils.isEmpty(clientSecret)) {
            LogUtil.e("naver sdk init error: clientSecret is empty!");
            return;
        }
        LogUtil.i("naver sdk init!!");
        // Set before Glink.init runs, so a Glink.init that throws still leaves the helper marked
        // as initialized.
        isInit = true;
        Glink.init(context, clientId, clientSecret, cafeId);
    }

    /**
     * 启动主页</br></br>
     * <b>注意</b></br>
     * 进行sdk初始化之后，才能够进行主页的启动</br>
     * 初始化失败也不能够进行主页的启动
     *
     * @param context - 应用上下文
     */
    public static void startHome(Context context) {
        if (!isInit) return;
        Glink.startHome(context);
    }


    /**
     * 设定 sdk 关闭时不显示 Glink 悬浮按钮</br>
     * 参数 show 不会被使用
     */
    public static void setFloatViewVisible(Context context, boolean show) {
        if (!isInit) return;
        // Always passes false, so the widget is never shown after unload whatever show is.
        Glink.showWidgetWhenUnloadSdk(context, false);
    }

}
