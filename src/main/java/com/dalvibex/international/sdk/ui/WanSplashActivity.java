/*
 * Abstract splash screen that shows the images in the splash_images assets folder one after
 * another in name order, each fading in, and then reports the still-denied permissions through
 * onSplashFinish. If permission.png exists and the stored SHOW_PERMISSION flag is still true, that
 * image is shown first and stays until tapped; the tap requests missing permissions and the
 * permission callback resumes the sequence. Images are decoded on a pooled thread and set on the
 * UI thread. Each animation's end calls startLoad for the next image, and an empty queue ends in
 * loadSplashFinish. Subclasses supply the background colour, extra permissions and the finish
 * callback.
 */
package com.dalvibex.international.sdk.ui;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvibex.international.sdk.permission.PermissionHelper;
import com.dalvibex.international.sdk.thread.ThreadPoolProxyFactory;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.SpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 启动界面类
 */
public abstract class WanSplashActivity extends Activity {

    private static final String SDK_ASSETS_DIR_NAME = "splash_images";
    private static final String PERMISSION_IMG_PATH = SDK_ASSETS_DIR_NAME + "/permission.png";
    /**
     * Only results with this code resume the sequence in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE = 100;

    private AnimationSet contentAnimation;
    private ImageView imgSplash;
    private Activity context;
    /**
     * Queue of asset paths still to show; startLoad takes from the front on a pool thread, while
     * onCreate reads it on the UI thread.
     */
    private List<String> imgPaths = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        LogUtil.i("open splash activity.");

        //设置图片资源
        setImgSplash();

        // With no files, or a failed listing, the screen finishes at once and no permission prompt
        // appears.
        if (imgPaths.size() == 0) {
            LogUtil.i("no splash files...");
            loadSplashFinish();
            return;
        }

        boolean hasPermissionImg = imgPaths.contains(PERMISSION_IMG_PATH);
        LogUtil.i("hasPermissionImg : " + hasPermissionImg);
        //图片中剔除权限图片
        if (hasPermissionImg) {
            // Removed so the normal loader never shows it as an ordinary splash image.
            imgPaths.remove(PERMISSION_IMG_PATH);
        }

        // Defaults to true and is cleared before the image shows, so the permission image appears
        // on one launch only, even if the app closes before the tap.
        boolean openPermissionImg = (boolean) SpUtil.get("SHOW_PERMISSION", true);
        LogUtil.i("is first start : " + openPermissionImg);
        if (hasPermissionImg && openPermissionImg) {
            //第一次开启
            imgSplash.setEnabled(true);
            LogUtil.i("launch permission img.");
            SpUtil.put("SHOW_PERMISSION", false);
            // The image stays until tapped, because only this path enables the click handler.
            showPermissionImg();
        } else {
            startLoad();
        }

    }

    /**
     * 设置展示图片
     */
    private void setImgSplash() {

        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setBackgroundColor(getBackgroundColor());
        imgSplash = new ImageView(context);
        imgSplash.setScaleType(ImageView.ScaleType.FIT_XY);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        relativeLayout.addView(imgSplash, params);

        // Only fills imgPaths, which onCreate checks right after setImgSplash returns.
        getSplashFiles();

        setContentView(relativeLayout, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        // Disabled so taps on ordinary splash images do nothing.
        imgSplash.setEnabled(false);
        imgSplash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.i("img click.");
                // Disabled again at once so a second tap cannot start a second request.
                imgSplash.setEnabled(false);
                requestPermission();
            }
        });
    }

    /**
     * 获取展示图片路径
     */
    private void getSplashFiles() {
        LogUtil.i("get splash files...");
        // The empty array is kept if listing throws, so the sort and loop add nothing.
        String[] list = new String[0];
        //获取assets指定目录下的文件列表
        try {
            list = getAssets().list(SDK_ASSETS_DIR_NAME);
        } catch (IOException e) {
            e.getMessage();
        }

        // Plain String order sets the show order, so 10.png comes before 2.png.
        Arrays.sort(list);
        for (String file : list) {
            imgPaths.add(SDK_ASSETS_DIR_NAME + "/" + file);
        }
    }

    /**
     * 显示权限图
     */
    private void showPermissionImg() {

        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = context.getAssets().open(PERMISSION_IMG_PATH);
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (bitmap != null) {
                                LogUtil.i("show permission img.");
                                imgSplash.setImageBitmap(bitmap);
                            } else {
                                LogUtil.i("launch permission img error: bitmap is null");
                                // An undecodable permission image falls back to the normal
                                // sequence, with no prompt from here.
                                startLoad();
                            }
                        }
                    });
                } catch (Exception e) {
                    LogUtil.i("launch permission img error: " + e.getMessage());
                    // Unlike the IOException path in startLoad, this call is not posted to the UI
                    // thread and runs on the pool thread.
                    startLoad();
                }
            }
        });
    }

    /**
     * 开始加载
     */
    private void startLoad() {

        // Queue empty: every image has been shown or skipped.
        if (imgPaths.size() == 0) {
            loadSplashFinish();
            return;
        }

        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {

                try {
                    // Each startLoad call takes and removes one entry, which moves the sequence
                    // forward.
                    final String path = imgPaths.get(0);
                    imgPaths.remove(0);
                    LogUtil.i("loading ：" + path);
                    InputStream in = context.getAssets().open(path);
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If decoding gives null, the animation still runs with the previous
                            // image left in place.
                            if (bitmap != null) {
                                imgSplash.setImageBitmap(bitmap);
                            }
                            // The next image loads only when this animation ends.
                            showContentViewAnim();
                        }
                    });
                } catch (IOException e) {
                    // An image that can't be read is skipped, and the sequence goes on.
                    LogUtil.i("loading error: " + e.getMessage());
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Retried on the UI thread; the failed path is already removed, so the
                            // next one is taken.
                            startLoad();
                        }
                    });
                }

            }
        });
    }

    /**
     * 启动动画
     */
    private void showContentViewAnim() {

        // Built once and reused for every image; its end listener drives the whole sequence.
        if (contentAnimation == null){
            // Fades from about half to full opacity over 2.5 seconds, so each image is on screen
            // at least that long.
            Animation alphaAnimation = new AlphaAnimation(0.51f, 1.0f);
            alphaAnimation.setInterpolator(new DecelerateInterpolator());
            alphaAnimation.setDuration(2500);

            contentAnimation = new AnimationSet(false);
            contentAnimation.addAnimation(alphaAnimation);
            contentAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    startLoad();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        imgSplash.setVisibility(View.VISIBLE);
        imgSplash.startAnimation(contentAnimation);
    }

    /**
     * 加载完成
     */
    private void loadSplashFinish() {

        // Checked after the images, so grants from the permission-image request are reflected.
        String[] deniedPerms = getDeniedPermission();
        LogUtil.i("loading finish, denied permission length: " + deniedPerms.length);
        onSplashFinish(deniedPerms);

    }

    /**
     * 获取权限
     */
    private void requestPermission() {

        String[] deniedPermission = getDeniedPermission();
        // Nothing missing means no dialog and no callback, so the sequence continues here
        // directly.
        if (deniedPermission.length == 0){
            LogUtil.e("got all permission");
            startLoad();
            return;
        }

        PermissionHelper.requestPermission(context, REQUEST_CODE, deniedPermission);
    }

    /**
     * 获取未授权权限
     */
    private String[] getDeniedPermission() {
        // Phone state and storage are always checked, then the subclass list is added without
        // duplicates.
        List<String> permissions = new ArrayList<>();

        if (!hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        //游戏商权限
        if (getPermissions() != null && getPermissions().length > 0) {
            for (String gameLaunchPermission : getPermissions()) {
                // Skips entries already present, for example a subclass that also lists a denied
                // READ_PHONE_STATE.
                if (!permissions.contains(gameLaunchPermission) && !hasPermission(gameLaunchPermission)){
                    permissions.add(gameLaunchPermission);
                }
            }
        }

        return permissions.toArray(new String[permissions.size()]);
    }

    /**
     * 是否拥有权限
     */
    private boolean hasPermission(String permission) {
        return PermissionHelper.hasPermission(context, permission);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Continues whether the user granted or refused; loadSplashFinish later reports what is
        // still denied.
        if (requestCode == REQUEST_CODE){
            LogUtil.i("permission request callback.");
            startLoad();
        }
    }

    /**
     * 设置背景色
     */
    public abstract int getBackgroundColor();

    /**
     * 获取权限列表
     * @return 权限列表
     */
    public abstract String[] getPermissions();

    /**
     * 加载完成回调
     * @param deniedPerms 未授权的权限
     */
    public abstract void onSplashFinish(String[] deniedPerms);
}
