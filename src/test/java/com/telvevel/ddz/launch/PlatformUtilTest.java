/*
 * Robolectric tests of login from MainActivity to the game. Each test signs an account into
 * VivoUnionSDK or leaves it signed out, serves one answer from a MockWebServer on the login port,
 * starts the activity and polls until the game hears the outcome. Checks read the static record in
 * JNIHelper, which persists between tests and is cleared first. Two tests pass a user to
 * initGameData directly.
 */
package com.telvevel.ddz.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.telvevel.ddz.util.JNIHelper;
import com.telvevel.ddz.vivo.MainActivity;
import com.telvevel.ddz.vivo.R;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.Arrays;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class PlatformUtilTest {
    /**
     * The user the server returns. Tests trace it by value: id 42 and n Tom reach userInfo[0] and
     * [1], and b 5000, wn 3 and ln 2 reach userInfo[3] to [5].
     */
    static final String USER = "{\"id\":42,\"n\":\"Tom\",\"b\":5000,\"wn\":3,\"ln\":2,\"p\":1,\"i\":\"http://img/t.png\","
            + "\"s\":\"f\",\"vl\":4,\"vd\":5,\"ic\":true,\"ac\":7,\"dp\":1,\"ft\":2,\"bc\":true,\"tt\":3,\"is\":1,\"rd\":6}";
    private MockWebServer server;

    @Before
    public void setUp() {
        resetGame();
        // Signed out by default, so VivoUnionSDK.login reports a cancel unless a test signs an
        // account in.
        VivoUnionSDK.signIn(null, null, null);
        // A fixed ANDROID_ID, expected back as the did query parameter.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device1");
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.shutdown();
            server = null;
        }
    }

    private static void resetGame() {
        JNIHelper.entries = null;
        JNIHelper.userInfo = null;
        JNIHelper.verifyLogin = null;
        JNIHelper.loginCallBack = null;
    }

    /** The login server on this machine, at the address of the app's setting. */
    private void serve(MockResponse answer) throws Exception {
        server = new MockWebServer();
        server.enqueue(answer);
        // Uses the port of the app's login_addr resource so the app's request lands here; only one
        // server can hold that port at a time.
        server.start(HttpUrl.get(Common.getLoginAddr(RuntimeEnvironment.getApplication())).port());
    }

    private static MockResponse loggedIn() {
        return new MockResponse().setBody("{\"resultCode\":1001,\"resultMsg\":" + USER + "}");
    }

    private static void awaitLogin() throws InterruptedException {
        // Runs at most 400 rounds of 25 ms, about 10 s, idling the main looper so posted results
        // run. It stops at a non-null loginCallBack, so that field must be cleared beforehand.
        for (int i = 0; i < 400 && JNIHelper.loginCallBack == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void assertLoggedIn() {
        assertEquals(42L, JNIHelper.userInfo[0]);
        assertEquals("Tom", JNIHelper.userInfo[1]);
        assertTrue(JNIHelper.verifyLogin);
        assertTrue(JNIHelper.loginCallBack);
    }

    private static void assertEmptyUser() {
        assertEquals(0L, JNIHelper.userInfo[0]);
        assertEquals("", JNIHelper.userInfo[1]);
    }

    @Test
    public void startLogsTheVivoAccountIn() throws Exception {
        serve(loggedIn());
        VivoUnionSDK.signIn("tom", "open1", "token1");
        Robolectric.setupActivity(MainActivity.class);
        awaitLogin();

        HttpUrl url = server.takeRequest().getRequestUrl();
        assertEquals("token1", url.queryParameter("tn"));
        // sd is the openId with dv appended: open1 gives open1dv.
        assertEquals("open1dv", url.queryParameter("sd"));
        assertEquals("device1", url.queryParameter("did"));
        assertEquals("1", url.queryParameter("ver"));
        assertEquals("vivo", url.queryParameter("ch"));
        assertEquals("10", url.queryParameter("ac"));
        assertEquals("10001", url.queryParameter("aid"));
        assertEquals("35", url.queryParameter("sdv"));
        assertEquals("1", url.queryParameter("fi"));
        assertLoggedIn();
        assertEquals(Arrays.asList(1, "http://img/t.png"), Arrays.asList(JNIHelper.entries).subList(0, 2));
        // sex in userInfo[2] is expected as 2 for s f, followed by b, wn and ln.
        assertEquals(Arrays.asList(2, 5000L, 3, 2), Arrays.asList(JNIHelper.userInfo).subList(2, 6));
    }

    @Test
    public void failingLoginHandsTheGameTheEmptyUser() throws Exception {
        VivoUnionSDK.signIn("tom", "open1", "token1");
        // The failures are a resultCode other than 1001, an HTTP 500, no server listening (null)
        // and a body that is not JSON.
        MockResponse[] answers = {new MockResponse().setBody("{\"resultCode\":1002,\"resultMsg\":{}}"),
                new MockResponse().setResponseCode(500), null, new MockResponse().setBody("<html>")};
        for (MockResponse answer : answers) {
            resetGame();
            if (answer != null) {
                serve(answer);
            }
            Robolectric.setupActivity(MainActivity.class);
            awaitLogin();
            // Frees the login port before the next round binds it again.
            tearDown();

            assertEmptyUser();
            assertFalse(JNIHelper.verifyLogin);
            assertFalse(JNIHelper.loginCallBack);
        }
    }

    @Test
    public void cancelledLoginShowsTheReloginDialog() throws Exception {
        Robolectric.setupActivity(MainActivity.class);
        // With no account signed in, login reports a cancel, and the activity is expected to show
        // the relogin dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The server and the account are readied before the click, since the click runs login
        // again.
        serve(loggedIn());
        VivoUnionSDK.signIn("tom", "open1", "token1");
        dialog.findViewById(R.id.img_relogin).performClick();
        awaitLogin();
        assertFalse(dialog.isShowing());
        assertLoggedIn();
    }

    @Test
    public void exitInTheReloginDialogEndsTheGame() {
        Robolectric.setupActivity(MainActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.img_exitlogin).performClick();
        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void reLoginRunsTheVivoLoginAgain() throws Exception {
        // This first login cancels because nobody is signed in; reLogin then uses the account
        // signed in below.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        serve(loggedIn());
        VivoUnionSDK.signIn("tom", "open1", "token1");
        PlatformUtil.getInstance().reLogin(activity);
        awaitLogin();
        assertLoggedIn();
    }

    @Test
    public void userFlagsSetCommonAndAdManager() throws Exception {
        // Zeroed first so that the expected 2 must come from this call.
        Common.AD_CNT = 0;
        PlatformUtil.getInstance().initGameData(new JSONObject(USER).put("ad", 1010).put("svf", 321).put("ead", 3));
        assertEquals(2, Common.AD_CNT);
        assertEquals(1, Common.SEND_EVENT_FLAG);
        assertEquals(2, AdManager.nativeAdShowFlag);
        assertEquals(3, AdManager.nativeAdShowIndex);
        assertEquals(2, Common.EXIT_AD_FLAG);
        assertEquals(2, Common.AD_TYPE);

        // A fresh USER with only ead 4 added is expected to turn EXIT_AD_FLAG to 1.
        PlatformUtil.getInstance().initGameData(new JSONObject(USER).put("ead", 4));
        assertEquals(1, Common.EXIT_AD_FLAG);
        assertEquals(1, Common.REWARD_VIDEO_FLAG);
    }

    @Test
    public void missingKeysOfTheUser() throws Exception {
        JSONObject user = new JSONObject(USER);
        user.remove("vl");
        PlatformUtil.getInstance().initGameData(user);
        // Without vl, the game is expected to get the empty user.
        assertEmptyUser();

        user = new JSONObject(USER);
        user.remove("tt");
        PlatformUtil.getInstance().initGameData(user);
        assertEquals(42L, JNIHelper.userInfo[0]);
        // Without tt, slots 16 to 18 (theirType, isSeal, replayNum) are expected as 0 although
        // USER has is 1 and rd 6, while dpFlag 1 and ftFlag 2 stay.
        assertEquals(Arrays.asList(1, 0, 0, 0, 2), Arrays.asList(JNIHelper.userInfo).subList(15, 20));
    }
}
