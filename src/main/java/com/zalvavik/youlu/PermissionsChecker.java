package com.zalvavik.youlu;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.u8.sdk.U8SDK;

/**
 * 用于检测权限
 */
public class PermissionsChecker {

    //上下文
    private final Context mContext;

    /**
     * 创建并初始化上下文对象
     *
     * @param context 上下文对象
     */
    public PermissionsChecker(Context context) {
        // Keeps the application context, so the checker does not hold on to the calling activity.
        mContext = context.getApplicationContext();
    }

    /**
     * 判断缺少一个或多个权限
     *
     * @param permissions 权限
     * @return boolean true 表示至少缺少一个
     */
    public boolean lacksPermissions(String... permissions) {
        // Stops at the first missing permission. An empty list returns false.
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                Log.e(U8SDK.TAG, "permission-> true");
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否缺少一个权限
     *
     * @param permission 权限
     * @return boolean true 表示缺少
     */
    private boolean lacksPermission(String permission) {
        // Only PERMISSION_DENIED counts as missing.
        return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED;
    }
}
