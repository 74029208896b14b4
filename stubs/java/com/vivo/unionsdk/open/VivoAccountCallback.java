package com.vivo.unionsdk.open;

/** Stand-in for vivo's union SDK (sign-in), which is not served: what it tells the app about the account. */
public interface VivoAccountCallback {
    void onVivoAccountLogin(String username, String openId, String authtoken);

    void onVivoAccountLogout(int code);

    void onVivoAccountLoginCancel();
}
