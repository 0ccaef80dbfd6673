/*
 * Two static permission checks return int codes rather than booleans. hasCameraPermission reads a
 * private mHasPermission flag from a camera object by reflection and returns 1, 0 or -1 on
 * failure. checkPermission combines the app-op mode with the runtime grant and returns 1 or 0.
 */
package com.lm.fucamera.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.AppOpsManagerCompat;
import androidx.core.content.ContextCompat;

import com.lm.camerabase.utils.Logger;

import java.lang.reflect.Field;

/**
 * 权限检查工具类
 */

public final class PermissionChecker {

    /**
     * 通过反射读取相机的 mHasPermission 字段检查相机权限
     */
    public static int hasCameraPermission(Camera camera) {
        //返回-1表示检查失败
        int result = -1;

        // Looks the field up on the camera's exact runtime class; getDeclaredField ignores
        // superclasses, so a class without its own mHasPermission, a null camera or a class with
        // no canonical name all reach the catch and give -1.
        try {
            Class hal1CameraClass = Class.forName(camera.getClass().getCanonicalName());
            Field hasPermissionField = hal1CameraClass.getDeclaredField("mHasPermission");
            hasPermissionField.setAccessible(true);

            boolean hasPermission = hasPermissionField.getBoolean(camera);

            if (hasPermission) {
                result = 1;
            } else {
                result = 0;
            }

        } catch (Exception e) {
            Logger.e("PermissionManager", "checkCameraPermission failed, " + e.getMessage());
        }


        return result;
    }

    /**
     * 检查运行时权限
     */
    public static int checkPermission(Context context, String permissionName) {
        // Starts as granted; a Throwable from either check leaves it at 1 unless it was already
        // set to 0.
        int result = 1;
        // 0: denied 1: granted

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //6.0以下，视为已授权
            return result;
        }

        try {
            String op = AppOpsManagerCompat.permissionToOp(permissionName);

            // With no app-op mapped to the permission, only the runtime grant decides.
            if (TextUtils.isEmpty(op)) {
                if (ContextCompat.checkSelfPermission(context, permissionName)
                    != PackageManager.PERMISSION_GRANTED) {
                    result = 0;
                }
            } else {
                // noteProxyOp records the op for this package; only MODE_IGNORED counts as denied
                // here, and the runtime grant must also hold.
                int mode = AppOpsManagerCompat.noteProxyOp(context, op,
                    context.getPackageName());
                if (mode == AppOpsManagerCompat.MODE_IGNORED
                    || ContextCompat.checkSelfPermission(context, permissionName) !=
                        PackageManager.PERMISSION_GRANTED) {
                    result = 0;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

}
