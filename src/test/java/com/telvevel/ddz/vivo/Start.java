/*
 * Runs the whole start once without assertions: one canned successful login answer, a known device
 * id and a signed-in vivo account, then the launcher, printing what the game received.
 */
package com.telvevel.ddz.vivo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.telvevel.ddz.launch.Common;
import com.telvevel.ddz.util.JNIHelper;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.Arrays;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's start: a vivo account signed in on the stand-in, a login server on this machine, then the launcher. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"resultCode\":1001,\"resultMsg\":{\"id\":7,\"n\":\"Player\",\"b\":1000,"
                + "\"wn\":0,\"ln\":0,\"p\":0,\"i\":\"\",\"s\":\"m\",\"vl\":1,\"vd\":1,\"ic\":false,\"ac\":0,\"dp\":0,\"ft\":0,\"bc\":false,\"tt\":0,\"is\":0,\"rd\":0}}"));
        // Bound on the port of login_addr so that the launcher's login request lands here.
        server.start(HttpUrl.get(Common.getLoginAddr(RuntimeEnvironment.getApplication())).port());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device7");
        VivoUnionSDK.signIn("player", "openid7", "token7");

        Robolectric.setupActivity(MainActivity.class);
        // Polls as PlatformUtilTest.awaitLogin does, at most 400 rounds of 25 ms, running posted
        // main-looper work each round until the game hears the outcome.
        for (int i = 0; i < 400 && JNIHelper.loginCallBack == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Nothing is asserted, so a failed or timed-out login still passes and shows up only in
        // this output.
        System.out.println("The game got the user " + Arrays.toString(JNIHelper.userInfo)
                + ", verified: " + JNIHelper.verifyLogin + ", logged in: " + JNIHelper.loginCallBack);
        server.shutdown();
    }
}
