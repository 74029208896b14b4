/*
 * Robolectric test of when YfPopupWindow refuses or allows dismissal, steered by static ad
 * settings and checked through isShowing, toasts and the close record in JNIHelper.
 */
package com.telvevel.ddz.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.telvevel.ddz.util.JNIHelper;
import com.telvevel.ddz.vivo.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YfPopupWindowTest {

    /**
     * Builds a focusable 300 by 200 popup on a blank view and shows it centered over the
     * activity's window.
     */
    private static YfPopupWindow show(Activity activity) {
        YfPopupWindow popup = new YfPopupWindow(new View(activity), 300, 200, true);
        popup.setContext(activity);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        return popup;
    }

    @Test
    public void popupRefusesItsFirstDismissal() {
        Activity activity = Robolectric.setupActivity(MainActivity.class);
        // These statics are set first because they persist between tests and the outcomes below
        // turn on them.
        Common.AD_TYPE = 0;
        AdManager.adType = 11;
        AdManager.adCloseCnt = 0;
        JNIHelper.adCloseCallBacks = 0;

        YfPopupWindow popup = show(activity);
        popup.setBackAble(true);
        popup.dismiss();
        assertTrue(popup.isShowing());
        assertEquals("亲，点击领取就可以获得奖励哦！", ShadowToast.getTextOfLatestToast());
        popup.dismiss();
        assertFalse(popup.isShowing());
        // The second dismiss closes the popup, and the close callback reports adType 11.
        assertEquals(11, JNIHelper.adCloseType);

        YfPopupWindow closing = show(activity);
        closing.setCloseFlag(true);
        closing.dismiss();
        assertFalse(closing.isShowing());
        // Still 1: the popup with the close flag closed without another close callback.
        assertEquals(1, JNIHelper.adCloseCallBacks);

        AdManager.adType = 12;
        // Cleared so the count covers only this popup; with adType 12, dismiss is refused without
        // any toast.
        ShadowToast.reset();
        YfPopupWindow silent = show(activity);
        silent.dismiss();
        assertTrue(silent.isShowing());
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
