package com.telvevel.ddz.vivo;

import android.app.Application;
import android.content.SharedPreferences;

public class DDZApplication extends Application {
    public static int loginFlag = 0;
    public static int isNewUser = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // the first launch on a device is a new user
        SharedPreferences sp = getSharedPreferences("ddz", MODE_PRIVATE);
        isNewUser = sp.getBoolean("launched", false) ? 0 : 1;
        sp.edit().putBoolean("launched", true).apply();
    }
}
