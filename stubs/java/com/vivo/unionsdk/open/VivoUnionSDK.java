package com.vivo.unionsdk.open;

import android.app.Activity;

/**
 * Stand-in for vivo's union SDK (sign-in), which is not served. A run signs an account in here;
 * login answers for it, or cancels when none is signed in.
 */
public class VivoUnionSDK {
    private static VivoAccountCallback callback;
    private static String[] account;

    /** Signs an account in on this stand-in; a null openId signs it out. */
    public static void signIn(String username, String openId, String authtoken) {
        account = openId == null ? null : new String[]{username, openId, authtoken};
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback accountCallback) {
        callback = accountCallback;
    }

    public static void login(Activity activity) {
        if (account == null) {
            callback.onVivoAccountLoginCancel();
        } else {
            callback.onVivoAccountLogin(account[0], account[1], account[2]);
        }
    }
}
