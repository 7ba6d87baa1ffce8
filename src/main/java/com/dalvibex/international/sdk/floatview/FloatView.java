package com.dalvibex.international.sdk.floatview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dalvibex.international.sdk.bean.FloatInfo;
import com.dalvibex.international.sdk.image.ImageLoader;
import com.dalvibex.international.sdk.utils.SpUtil;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Floating logo that snaps to the left or right edge, opens the menu on a tap and half-hides after
 * 5 idle seconds.
 */
public class FloatView extends FloatBaseView {
    private static final int COLOR_WHITE = Color.parseColor("#ffffff");
    private static final int COLOR_TRANSPARENT = Color.parseColor("#00000000");
    private ImageView imgLogoBgLeft;
    private ImageView imgLogoBgRight;
    private FloatMenuView floatMenuView;
    private float xDownInView = 0;
    private float yDownInView = 0;
    private WindowManager.LayoutParams paramsFloat;
    public FloatHandler floatHandler;
    private static final int MSG_HIDE_FLOAT_VIEW = 1;
    public boolean isLogoHide = false;
    private boolean hasMove = false;
    private boolean isMenuAdd = false;
    private FloatInfo floatInfo;
    private ScheduledExecutorService fqTimer;
    private String bgColor;

    public FloatView(Context context, FloatInfo floatInfo) {
        super(context);
        this.floatInfo = floatInfo;
        bgColor = floatInfo.getBgColor();
        paramsFloat = baseLayoutParams;
        floatHandler = new FloatHandler();
        initView();
        showLogo();
        add();//添加logo
    }

    ScheduledFuture future;

    public void cancelTimerTask() {
        if (future != null) {
            // Interrupting is allowed; a task that already fired has queued its hide message,
            // which cancel does not remove.
            future.cancel(true);
        }
    }

    public void startTimerTask(){
        if (fqTimer == null) {
            fqTimer = new ScheduledThreadPoolExecutor(1);
        }
        // Each call schedules a new task and keeps only the latest future, so earlier pending
        // tasks can still fire.
        future = fqTimer.schedule(new Runnable() {
            @Override
            public void run() {
                if (floatHandler != null) {
                    floatHandler.sendEmptyMessage(MSG_HIDE_FLOAT_VIEW);
                }
            }
        }, 5, TimeUnit.SECONDS);
    }

    private void initView() {
        View inflate = LayoutInflater.from(context).inflate(getLayoutId("wan_view_float"), this);
        imgLogoBgLeft = (ImageView) inflate.findViewById(getResId("wan_img_float_logo_bg_left"));
        imgLogoBgRight = (ImageView) inflate.findViewById(getResId("wan_img_float_logo_bg_right"));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float xInScreen = event.getRawX();
        // The window's y is measured below the status bar, so its height is removed here.
        float yInScreen = event.getRawY() - getStatusBarHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cancelTimerTask();
                hasMove = false;
                if (isLogoHide) showLogo();
                xDownInView = event.getX();
                yDownInView = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement is measured against the touch point inside the view; anything within 5
                // pixels still counts as a tap.
                float xMove = Math.abs(event.getX() - xDownInView);
                float yMove = Math.abs(event.getY() - yDownInView);
                if (xMove > 5 || yMove > 5) {
                    hasMove = true;
                    // Subtracting the touch offset keeps the finger on the same spot of the logo
                    // while dragging.
                    paramsFloat.x = (int) (xInScreen - xDownInView);
                    paramsFloat.y = (int) (yInScreen - yDownInView);
                    updateFloatView();
                    removeMenu();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Every release snaps to an edge before the tap check, so showMenu reads an x of 0
                // or the screen width.
                setViewStopPosition();
                if (!hasMove) {
                    if (isMenuAdd) {
                        removeMenu();
                    } else {
                        showMenu();
                    }
                }
                startTimerTask();
                break;
            case MotionEvent.ACTION_OUTSIDE: //点击了悬浮窗外部
                removeMenu();
                break;
        }
        return true;
    }

    ///显示悬浮球和固定的提示图标
    public void showLogo() {
        imgLogoBgRight.setVisibility(View.VISIBLE);
        imgLogoBgLeft.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().loadImageView(imgLogoBgLeft, floatInfo.getLogoLeft());
        ImageLoader.getInstance().loadImageView(imgLogoBgRight, floatInfo.getLogoRight());
        imgLogoBgRight.setBackgroundColor(COLOR_TRANSPARENT);
        imgLogoBgLeft.setBackgroundColor(COLOR_TRANSPARENT);
        isLogoHide = false;
    }

    //隐藏悬浮球一侧图标，只显示贴边的半个图标
    public void changeLogo() {
        boolean isLeft = false;
        // x is 0 only when snapped left; any other value is treated as the right side.
        if (paramsFloat.x == 0) {
            isLeft = true;
        }
        removeMenu();
        if (SpUtil.hasFloatMsg()) {
            if (isLeft) {
                imgLogoBgRight.setVisibility(View.INVISIBLE);
                ImageLoader.getInstance().loadImageView(imgLogoBgLeft, floatInfo.getLogoRightMsg());
            } else {
                imgLogoBgLeft.setVisibility(View.INVISIBLE);
                ImageLoader.getInstance().loadImageView(imgLogoBgRight, floatInfo.getLogoLeftMsg());
            }
        } else {
            if (isLeft) {
                imgLogoBgRight.setVisibility(View.INVISIBLE);
                ImageLoader.getInstance().loadImageView(imgLogoBgLeft, floatInfo.getLogoRight());

            } else {
                imgLogoBgLeft.setVisibility(View.INVISIBLE);
                ImageLoader.getInstance().loadImageView(imgLogoBgRight, floatInfo.getLogoLeft());
            }
        }
        isLogoHide = true;
    }

    private void setViewStopPosition() {
        int center = getScreenWidth() / 2;
        if (paramsFloat.x > center) {
            // x is set to the full screen width; the window manager keeps the window on screen, so
            // it rests at the right edge.
            paramsFloat.x = getScreenWidth();
        } else {
            paramsFloat.x = 0;
        }
        updateFloatView();
    }

    public void updateFloatView() {
        windowManager.updateViewLayout(this, paramsFloat);
    }

    private void showMenu() {
        showLogo();
        if (isMenuAdd) {
            return;
        }
        boolean isLeft = false;
        if (paramsFloat.x == 0) {
            isLeft = true;
        }
        if (floatMenuView != null) {
            floatMenuView = null;
        }
        isMenuAdd = true;
        if (isLeft) {
            // The half of the logo facing the menu takes the menu colour so the two look joined.
            imgLogoBgRight.setBackgroundColor(getBgColor());
        } else {
            imgLogoBgLeft.setBackgroundColor(getBgColor());
        }
        // A new menu view is built on each open, so its data and measurement are fresh.
        floatMenuView = new FloatMenuView(context,floatInfo);
        floatMenuView.setRecyclerBackground(getBgColor());
        floatMenuView.add(getWidth(),paramsFloat.y,isLeft);
        windowManager.addView(floatMenuView, floatMenuView.layoutParams);
    }

    private int getBgColor() {

        if (!TextUtils.isEmpty(bgColor)) {
            // parseColor throws IllegalArgumentException for an unknown colour string.
            return Color.parseColor(bgColor);
        }
        return COLOR_WHITE;
    }


    protected void removeMenu() {
        // The isMenuAdd guard keeps removeView from being called twice on the same menu window.
        if (floatMenuView == null || !isMenuAdd) {
            return;
        }
        isMenuAdd = false;
        if (imgLogoBgRight != null) {
            imgLogoBgRight.setBackgroundColor(COLOR_TRANSPARENT);
        }
        if (imgLogoBgLeft != null) {
            imgLogoBgLeft.setBackgroundColor(COLOR_TRANSPARENT);
        }
        windowManager.removeView(floatMenuView);
    }

    public void add() {
        paramsFloat.x = 0;
        // Starts on the left edge, a quarter down the screen.
        paramsFloat.y = getScreenHeight() / 4 - getStatusBarHeight();
        paramsFloat.width = WindowManager.LayoutParams.WRAP_CONTENT;
        paramsFloat.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowManager.addView(this, paramsFloat);
        startTimerTask();
    }

    public void remove() {
        if (fqTimer != null) {
            // shutdownNow stops pending hide tasks before the window goes.
            fqTimer.shutdownNow();
            fqTimer = null;
        }
        removeMenu();
        windowManager.removeView(this);
    }

    /**
     * The timer runs on its own thread, so the hide is posted here and the views change on the
     * thread this handler was made on.
     */
    public class FloatHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_HIDE_FLOAT_VIEW) {
                changeLogo();
            }
        }
    }
}
