/*
 * Each game call here only stores its arguments in public static fields for tests to read, and
 * ExitGame kills the current process.
 */
package com.telvevel.ddz.util;

import android.os.Process;

/**
 * Stand-in for the game (its native library behind JNI), which is not here.
 * Each call into the game keeps what it was handed, so a run can read what the game got.
 */
public class JNIHelper {
    public static Object[] entries;
    public static Object[] userInfo;
    public static Boolean verifyLogin;
    public static Boolean loginCallBack;
    public static int adCloseCallBacks = 0;
    public static int adCloseType = -1;

    public static void setEntries(int isIcon, String icon, String icon2, String icon3, boolean flag, String extra) {
        entries = new Object[]{isIcon, icon, icon2, icon3, flag, extra};
    }

    public static void setUserInfo(long id, String name, int sex, long money, int winCount, int lostCount,
                                   int humanLevel, int peopleLevel, boolean isContactResStaticFull, int ladFlag,
                                   int hadFlag, int tadFlag, int badFlag, int nReportCount, int adfFlag, int dpFlag,
                                   int theirType, int isSeal, int replayNum, int ftFlag, int adFlag,
                                   boolean isAddSub, String data) {
        userInfo = new Object[]{id, name, sex, money, winCount, lostCount, humanLevel, peopleLevel,
                isContactResStaticFull, ladFlag, hadFlag, tadFlag, badFlag, nReportCount, adfFlag, dpFlag,
                theirType, isSeal, replayNum, ftFlag, adFlag, isAddSub, data};
    }

    public static void seIstVerifyLogin(boolean verified) {
        verifyLogin = verified;
    }

    public static void onLoginCallBack(boolean isLogin) {
        loginCallBack = isLogin;
    }

    public static void onAdCloseCallBack(int adType) {
        adCloseType = adType;
        adCloseCallBacks++;
    }

    public static void ExitGame() {
        Process.killProcess(Process.myPid());
    }
}
