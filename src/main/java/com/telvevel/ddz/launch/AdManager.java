/*
 * Shared ad state kept as mutable static fields, read and written across classes.
 */
package com.telvevel.ddz.launch;

public class AdManager {
    public static int adType = 0;
    public static int adCloseCnt = 0;
    public static int nativeAdShowFlag = 0;
    public static int nativeAdShowIndex = 0;
}
