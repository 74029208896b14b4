/*
 * A PopupWindow that refuses the first dismiss unless told to close. With closeFlag set, dismiss
 * closes at once; with backAble set, the first refused dismiss counts a click and the next one
 * closes. Otherwise every dismiss is refused, and a reminder toast is shown unless an ad-type
 * check suppresses it.
 */
package com.telvevel.ddz.launch;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.telvevel.ddz.util.JNIHelper;

public class YfPopupWindow extends PopupWindow {
    private boolean backAble = false;
    private boolean closeFlag = false;
    private Context ctx;
    /**
     * Counts refused dismiss calls; it is never reset, so once positive a backAble window closes
     * on every later dismiss.
     */
    private int clickCnt = 0;

    public void addClickCnt() {
        clickCnt++;
    }

    public int getClickCnt() {
        return clickCnt;
    }

    public void setCloseFlag(boolean closeFlag) {
        this.closeFlag = closeFlag;
    }

    /**
     * Must be set before a refused dismiss shows its toast.
     */
    public void setContext(Context ctx) {
        this.ctx = ctx;
    }

    public YfPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    public void setBackAble(boolean backAble) {
        this.backAble = backAble;
    }

    @Override
    public void dismiss() {
        // For example, with backAble true and closeFlag false, the first dismiss raises clickCnt
        // to 1 and stays open, and the second closes.
        if (closeFlag || (clickCnt > 0 && backAble)) {
            Log.d("Window", "22clickCnt:" + clickCnt + ",bakcAble:" + backAble + ",closeFlag:" + closeFlag + ",adType:" + AdManager.adType);
            if(AdManager.adType == 11) {

                // For ad type 11 the native close callback fires only while adCloseCnt is below 1,
                // and this code then raises it to 1.
                if(AdManager.adCloseCnt < 1){
                    AdManager.adCloseCnt++;
                    JNIHelper.onAdCloseCallBack(AdManager.adType);
                }


            }
            super.dismiss();
        } else {
            addClickCnt();
            Log.d("Window", "clickCnt:" + clickCnt + ",bakcAble:" + backAble + ",closeFlag:" + closeFlag);
            // The toast is skipped when Common.AD_TYPE is 2 or AdManager.adType is 12.
            if (Common.AD_TYPE != 2 && AdManager.adType != 12) {

                Toast.makeText(ctx, "亲，点击领取就可以获得奖励哦！", Toast.LENGTH_LONG).show();
            }
        }

    }
}
