/*
 * The launch activity starts the platform login once it is created, passing itself and 0; it sets
 * no layout of its own.
 */
package com.telvevel.ddz.vivo;

import android.app.Activity;
import android.os.Bundle;

import com.telvevel.ddz.launch.PlatformUtil;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlatformUtil.getInstance().login(this, 0);
    }
}
