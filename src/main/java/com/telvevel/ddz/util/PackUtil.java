/*
 * Static helpers that read device and build identity: the Android ID, the package's version code,
 * and the chn and app_id string resources.
 */
package com.telvevel.ddz.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.telvevel.ddz.vivo.R;

public class PackUtil {

    /**
     * Returns Settings.Secure.ANDROID_ID, which is null where unset.
     */
    public static String getImei(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package yields 0 instead of an exception.
            return 0;
        }
    }

    public static String getChn(Context context) {
        return context.getString(R.string.chn);
    }

    public static String getAppId(Context context) {
        return context.getString(R.string.app_id);
    }
}
