package com.dalvibex.international.sdk.floatview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dalvibex.international.sdk.utils.ResourceUtil;
import com.dalvibex.international.sdk.utils.ScreenUtils;

/**
 * Base for the floating windows; each instance owns its own WindowManager.LayoutParams, filled
 * here with a top-left gravity so x and y are screen offsets.
 */
public class FloatBaseView extends LinearLayout {
    protected WindowManager.LayoutParams baseLayoutParams;
    protected WindowManager windowManager;
    protected Context context;

    public FloatBaseView(Context context) {
        super(context);
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (baseLayoutParams == null) {
            baseLayoutParams = new WindowManager.LayoutParams();
        }
        baseLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        baseLayoutParams.format = PixelFormat.RGBA_8888;
        baseLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Not focusable and not touch-modal, so touches outside the window reach the app
        // underneath and keys stay with the activity.
        baseLayoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

    }

    protected int getResId (String name){
        return ResourceUtil.getResId(name);
    }

    protected int getLayoutId (String name){
        return ResourceUtil.getLayoutId(name);
    }

    protected int getStatusBarHeight() {
        return ScreenUtils.getStatusBarHeight();
    }

    protected int getScreenWidth() {
        return ScreenUtils.getScreenWidth();
    }

    protected int getScreenHeight() {
        return ScreenUtils.getScreenHeight();
    }
}
