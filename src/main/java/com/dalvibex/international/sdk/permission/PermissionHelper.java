/*
 * Checks and requests Android runtime permissions for an activity. hasPermission asks the system
 * only when both the device and the app's target SDK are at Marshmallow (API 23) or later, and
 * otherwise reports the permission as held. requestPermission uses hasPermission to filter the
 * given list and asks the system only for what is still missing, so the answer arrives in the
 * activity's onRequestPermissionsResult under the given request code.
 */
package com.dalvibex.international.sdk.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    /**
     * 获取外部存储权限
     */
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    /**
     * 获取设备信息权限
     */
    public static final int REQUEST_READ_PHONE_STATE = 2;
    /**
     * 摄像头权限
     */
    public static final int REQUEST_CAMERA = 3;

    /**
     * 是否有某一项权限
     *
     * @param targetActivity 活动
     * @param permission     权限
     * @return true 有权限
     */
    public static boolean hasPermission(Activity targetActivity, String permission) {

        // Starts as granted, so below API 23 on either side the method returns true without asking
        // the system.
        boolean hasPermission = true;

        int sdkVersion = Build.VERSION.SDK_INT;
        int targetVersion = targetActivity.getApplicationInfo().targetSdkVersion;

        if (targetVersion >= Build.VERSION_CODES.M && sdkVersion >= Build.VERSION_CODES.M) {
            int result = ContextCompat.checkSelfPermission(targetActivity, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
            }
        }

        return hasPermission;
    }


    /**
     * 获取权限
     *
     * @param targetActivity 活动
     * @param requestCode    请求码
     * @param permissions    权限列表
     */
    @SuppressWarnings("SameParameterValue")
    public static void requestPermission(Activity targetActivity, int requestCode, @NonNull String... permissions) {

        // An empty list returns at once with no request and no callback.
        if (permissions.length == 0) {
            return;
        }

        List<String> requirePermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(targetActivity, permission)) {
                requirePermissions.add(permission);
            }
        }

        // If every permission is already held, no dialog opens and onRequestPermissionsResult is
        // never called for this code, so callers must not wait on that callback.
        if (requirePermissions.size() > 0) {
            ActivityCompat.requestPermissions(targetActivity,
                    requirePermissions.toArray(new String[requirePermissions.size()]), requestCode);
        }

    }
}
