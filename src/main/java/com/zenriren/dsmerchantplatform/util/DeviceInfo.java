package com.zenriren.dsmerchantplatform.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.zenriren.dsmerchantplatform.constants.MyApplication;

import java.util.UUID;

/**
 * 设备唯一编号与版本信息
 */
public class DeviceInfo {

    private static String randomId;

    public static String getImei() {
        return getDeviceId();
    }

    public static String getDeviceId() {
        String id = Settings.Secure.getString(MyApplication.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        if (randomId == null) {
            randomId = UUID.randomUUID().toString().replace("-", "");
        }
        return randomId;
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo() {
        try {
            return MyApplication.context.getPackageManager().getPackageInfo(MyApplication.context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
