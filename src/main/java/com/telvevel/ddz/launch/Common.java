/*
 * Global game settings kept as mutable static fields, zero until other code sets them, plus the
 * login server address from the login_addr string resource.
 */
package com.telvevel.ddz.launch;

import android.content.Context;

import com.telvevel.ddz.vivo.R;

public class Common {
    public static int AD_CNT = 0;
    public static int AD_TYPE = 0;
    public static int HALL_BEAN = 0;
    public static int TASK_BEAN = 0;
    public static int BANKRUPT_BEAN = 0;
    public static int SEND_EVENT_FLAG = 0;
    public static int EXIT_AD_FLAG = 0;
    public static int REWARD_VIDEO_FLAG = 0;
    public static int BANNER_AD_BEGIN_INDEX = 0;
    public static int CARDENOTE_NUM = 0;
    public static int QIANLIYAN_NUM = 0;
    public static int GIFT_BEAN = 0;
    public static int GIFT_QIANLIYAN_NUM = 0;
    public static int HALL_GIFT_BEAN = 0;
    public static int HALL_GIFT_QIANLIYAN_NUM = 0;

    /**
     * The Context is needed only to reach resources. Tests pass this value to HttpUrl.get to bind
     * a mock server on its port, so it must parse as an http or https URL.
     */
    public static String getLoginAddr(Context context) {
        return context.getString(R.string.login_addr);
    }
}
