/*
 * Runs the account login for the game. login() registers the union SDK account callbacks and
 * starts the SDK login; a successful SDK login calls loginCheck, which sends the token to the game
 * server on a background thread and posts the result to a handler on the main looper. The handler
 * sends code 0 through startGame, enterGameActivity and initGameData, which parse the user JSON,
 * update static Common and AdManager settings and pass the user fields to native code via
 * JNIHelper. Code -1 reports failure, and code 5, sent on logout or cancel, shows a re-login
 * dialog.
 */
package com.telvevel.ddz.launch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.telvevel.ddz.util.JNIHelper;
import com.telvevel.ddz.util.PackUtil;
import com.telvevel.ddz.vivo.DDZApplication;
import com.telvevel.ddz.vivo.R;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformUtil {

    /**
     * Set only by login(); the SDK callbacks, the dialog and every SDK login call use it, so
     * login() must run before any of them.
     */
    private Activity mContext;

    /**
     * Created lazily by the first login() and then reused, so all login results go to the same
     * main-looper handler.
     */
    private Handler mHandler = null;
    /**
     * Holds the open id from the most recent successful SDK login; it stays empty until then.
     */
    public static String openid = "";

    /**
     * Eagerly created singleton; the private constructor keeps getInstance() the only way to reach
     * it.
     */
    private final static PlatformUtil instance = new PlatformUtil();

    private PlatformUtil() {
    }

    public static PlatformUtil getInstance() {
        return instance;
    }

    private static String TAG = "PlatformUtil";
    private static final int SOCKET_CONNECTION_TIMEOUT = 10 * 1000;

    /**
     * Bound to the main looper, so the UI and native callbacks it triggers run on the main thread
     * even when loginCheck posts from its worker thread.
     */
    private class MyHandler extends Handler {

        public MyHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Codes: -1 is a failed server check, 0 carries the server response under the "data"
            // key, and 5 asks for the re-login dialog.
            switch (msg.what) {
                case -1:
                    enterGameActivity(false, "");
                    Log.e("login", "Login  failed ...");
                    break;
                case 0:
                    Bundle b = msg.getData();

                    // If a code-0 message has no bundle, nothing is reported to native code for
                    // that attempt.
                    if (b != null) {
                        String resp = b.getString("data");

                        startGame(resp);

                        Log.e("login", "Login  success ...");
                    }
                    break;
                case 5:
                    showLoginDialog();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Synchronized so two concurrent first calls cannot create two handlers; the context must be
     * an Activity or the cast throws ClassCastException.
     */
    public synchronized void login(Context c, int iAct) {
        if (mHandler == null) {
            mHandler = new MyHandler();
        }

        mContext = (Activity) c;

        loginToVivo(mContext, true);

    }

    /**
     * firstFlag true registers the account callbacks before logging in; re-login paths pass false,
     * so the callbacks are registered once per login() call. With false the passed context is
     * unused and the login runs against mContext.
     */
    private void loginToVivo(final Context c, final boolean firstFlag) {
        Log.i(TAG, "loginToVivo initCallBack:" + firstFlag);

        if (firstFlag) {
            VivoUnionSDK.registerAccountCallback((Activity) c, new VivoAccountCallback() {
                        @Override
                        public void onVivoAccountLogin(String username, String openId, String authtoken) {
                            DDZApplication.loginFlag = 1;
                            openid = openId;
                            // The server check gets the open id with "dv" appended as its sd
                            // parameter, and the activity and handler stored by login().
                            loginCheck(authtoken, openId + "dv", mContext, mHandler);

                        }

                        @Override
                        public void onVivoAccountLogout(int arg0) {
                            Log.i(TAG, "onVivoAccountLogout code:" + arg0);

                            // Logout and cancel both post code 5, so either one leads to the
                            // re-login dialog on the main thread.
                            Message msg = new Message();
                            msg.what = 5;
                            mHandler.sendMessage(msg);
                        }


                        @Override
                        public void onVivoAccountLoginCancel() {
                            Log.i(TAG, "onVivoAccountLoginCancel");

                            Message msg = new Message();
                            msg.what = 5;
                            mHandler.sendMessage(msg);
                        }

                    }
            );

        }

        VivoUnionSDK.login(mContext);
    }

    private void showLoginDialog() {
        Log.i(TAG, "start showLoginDialog");

        // Not cancelable, so the back key cannot close it; only the re-login or exit image closes
        // it.
        final Dialog dialog = new Dialog(mContext, R.style.dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(mContext).inflate(R.layout.relogin_layout, null);
        Display display = mContext.getWindowManager().getDefaultDisplay();
        // Sized from the current display: for example, on a 1920x1080 display the dialog is
        // 1920*55/100 = 1056 wide and 1080*65/100 = 702 high.
        int height = display.getHeight() * 65 / 100;
        int width = display.getWidth() * 55 / 100;

        dialog.setContentView(view, new ViewGroup.LayoutParams(width, height));

        ImageView imgRe = view.findViewById(R.id.img_relogin);

        imgRe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();

                // Repeats only the SDK login; the callbacks from the first registration stay in
                // place.
                loginToVivo(mContext, false);
            }
        });

        ImageView imgExit = view.findViewById(R.id.img_exitlogin);

        imgExit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                JNIHelper.ExitGame();
            }
        });

        dialog.show();

    }

    /**
     * On isLogin true the data must be a JSON object; if parsing fails, the verify flag is false
     * and zeroed user info is sent, yet onLoginCallBack still receives true.
     */
    private void enterGameActivity(boolean isLogin, String data) {
        if (isLogin) {
            try {

                JSONObject obj = new JSONObject(data);
                initGameData(obj);

                JNIHelper.seIstVerifyLogin(true);
            } catch (JSONException e) {

                JNIHelper.seIstVerifyLogin(false);
                initGameData(null);
                e.printStackTrace();
            }
        } else {
            JNIHelper.seIstVerifyLogin(false);
            initGameData(null);

        }

        JNIHelper.onLoginCallBack(isLogin);
    }

    /**
     * Success needs non-null JSON whose resultCode is 1001 and whose resultMsg is an object; a
     * null body, another code, a missing key or malformed JSON all report failure.
     */
    private void startGame(String values) {
        if (values != null) {
            try {
                Log.i("login", "login data = " + values);

                JSONObject obj = new JSONObject(values);

                int code = obj.getInt("resultCode");
                if (code == 1001) {
                    // resultMsg is turned back into a string here and parsed again in
                    // enterGameActivity.
                    enterGameActivity(true, obj.getJSONObject("resultMsg").toString());

                    Log.e("login", "goToGame success ...");
                } else {
                    enterGameActivity(false, "");
                    Log.e("login", "goToGame failed ..." + "json result code = " + code);
                }
            } catch (Exception e) {
                Log.e("login", "goToGame exception ...");
                enterGameActivity(false, "");

                e.printStackTrace();
            }
        } else {
            enterGameActivity(false, "");
            Log.e("login", "login data is null");
        }
    }

    /**
     * Fills native user info from the server's user object; a null object sends all-zero defaults
     * with -1 in the nReportCount position.
     */
    public void initGameData(JSONObject obj) {

        if (obj == null) {

            JNIHelper.setUserInfo(0, "", 0, 0, 0, 0,
                    0, 0, false, 0, 0, 0, 0, -1, 0,
                    0, 0, 0, 0, 0,0,false,"");
            return;
        }

        long id = 0;
        String name = "";
        int sex = 1;
        long money = 0;
        int winCount = 0;
        int lostCount = 0;
        int nReportCount = 0;
        int humanLevel = 0;
        int peopleLevel = 0;
        boolean isContactResStaticFull = false;

        String icon = "";
        boolean isAddSub = false;
        int adFlag = 0;
        int adfFlag = 0;
        int hadFlag = 0;
        int tadFlag = 0;
        int badFlag = 0;
        int ladFlag = 0;

        int dpFlag = 0;
        int ftFlag = 0;
        int theirType = 0;
        int isSeal = 0;
        int replayNum = 0;
        // Keys read with get* (id, n, b, wn, ln, p, i, s, vl, vd, ic, ac) are required, and a
        // missing one jumps to the catch below; the keys checked with has() are optional.
        try {


            Log.i("login obj", obj + "");
            id = obj.getLong("id");      // 用户 ID
            name = obj.getString("n");       // 用户昵称
            money = obj.getLong("b");
            winCount = obj.getInt("wn");    // 用户赢牌总数
            lostCount = obj.getInt("ln");    // 用户输牌总数
            int isIcon = obj.getInt("p");
            icon = obj.getString("i");       // 用户头像URL
            // Runs as soon as p and i are read, so native code gets the icon entries even if a
            // later required key is missing.
            JNIHelper.setEntries(isIcon, icon, icon, icon, false, "");
            String temp = obj.getString("s");
            // Sex code: "m" gives 1, "f" gives 2, any other string gives 3.
            if (temp.equals("m"))
                sex = 1;
            else if (temp.equals("f"))
                sex = 2;
            else
                sex = 3;
            humanLevel = obj.getInt("vl");
            peopleLevel = obj.getInt("vd");
            isContactResStaticFull = obj.getBoolean("ic");
            nReportCount = obj.getInt("ac");
            if (obj.has("ad")) {
                adFlag = obj.getInt("ad");
                // AD_CNT is incremented rather than assigned, adding one per non-zero digit. For
                // example, 1010 gives 1010/1000 = 1 (count), 10%10 = 0... that is, digits 1,0,1,0,
                // so two increments.
                if (adFlag > 0) {
                    // each non-zero digit of the ad flag counts one ad
                    if (adFlag / 1000 >= 1) {
                        Common.AD_CNT++;
                    }

                    if (adFlag % 1000 / 100 >= 1) {
                        Common.AD_CNT++;
                    }

                    if (adFlag % 100 / 10 >= 1) {
                        Common.AD_CNT++;
                    }

                    if (adFlag % 10 >= 1) {
                        Common.AD_CNT++;
                    }

                }
            }

            if (obj.has("had")) {
                hadFlag = obj.getInt("had");
                Log.d("login", "get had is:" + hadFlag);
                // Only positive values overwrite the Common setting, but the local value, even
                // zero or negative, still goes to setUserInfo.
                if (hadFlag > 0) {
                    Common.HALL_BEAN = hadFlag;
                }
            }

            if (obj.has("tad")) {
                tadFlag = obj.getInt("tad");
                if (tadFlag > 0) {
                    Common.TASK_BEAN = tadFlag;
                }

            }

            if (obj.has("bad")) {
                badFlag = obj.getInt("bad");
                if (badFlag > 0) {
                    Common.BANKRUPT_BEAN = badFlag;
                }

            }

            // Read for setUserInfo only; unlike the neighbouring keys it changes no Common field.
            if (obj.has("lad")) {
                ladFlag = obj.getInt("lad");
            }

            if (obj.has("svf")) {

                int sendEventType = obj.getInt("svf");

                // Three decimal digits are split out: for example, 215 gives SEND_EVENT_FLAG 5,
                // nativeAdShowFlag 1 and nativeAdShowIndex 2; negative values leave all three
                // unchanged.
                if (sendEventType >= 0) {
                    Common.SEND_EVENT_FLAG = sendEventType % 10;
                    AdManager.nativeAdShowFlag = sendEventType % 100 / 10;
                    AdManager.nativeAdShowIndex= sendEventType % 1000 / 100;
                }


            }

            if (obj.has("ead")) {
                int exitAdFlag = obj.getInt("ead");
                // Values 3 and 4 are remapped after the plain assignment: 3 becomes EXIT_AD_FLAG 2
                // with AD_TYPE 2, and 4 becomes EXIT_AD_FLAG 1 with REWARD_VIDEO_FLAG 1; other
                // positive values are stored as read.
                if (exitAdFlag > 0) {
                    Common.EXIT_AD_FLAG = exitAdFlag;
                    if (exitAdFlag == 3) {
                        Common.EXIT_AD_FLAG = 2;
                        Common.AD_TYPE = 2;
                    }

                    if (exitAdFlag == 4) {
                        Common.EXIT_AD_FLAG = 1;
                        Common.REWARD_VIDEO_FLAG = 1;
                    }

                }
            }

            if (obj.has("badi")) {
                int bannerAdBeginIndex = obj.getInt("badi");
                // Zero is accepted here, unlike the positive-only keys around it.
                if (bannerAdBeginIndex >= 0) {
                    Common.BANNER_AD_BEGIN_INDEX = bannerAdBeginIndex;
                }

            }

            if (obj.has("adf")) {
                int adf = obj.getInt("adf");
                if (adf > 0) {
                    adfFlag = adf;
                }
            }

            if (obj.has("nsl")) {
                int note = obj.getInt("nsl");
                if (note > 0) {
                    Common.CARDENOTE_NUM = note;
                }
            }
            if (obj.has("qsl")) {
                int qianLiYan = obj.getInt("qsl");
                if (qianLiYan > 0) {
                    Common.QIANLIYAN_NUM = qianLiYan;
                }
            }

            if (obj.has("gad")) {
                int gbean = obj.getInt("gad");
                if (gbean > 0) {
                    Common.GIFT_BEAN = gbean;
                }
            }

            if (obj.has("gdj")) {
                int giftQianLiYan = obj.getInt("gdj");
                if (giftQianLiYan > 0) {
                    Common.GIFT_QIANLIYAN_NUM = giftQianLiYan;
                }
            }

            if (obj.has("hgad")) {
                int gbean = obj.getInt("hgad");
                if (gbean > 0) {
                    Common.HALL_GIFT_BEAN = gbean;
                }
            }

            if (obj.has("hgdj")) {
                int giftQianLiYan = obj.getInt("hgdj");
                if (giftQianLiYan > 0) {
                    Common.HALL_GIFT_QIANLIYAN_NUM = giftQianLiYan;
                }
            }

        } catch (JSONException e) {
            // A missing or mistyped required key sends the same defaults as a null object and
            // skips the rest, though Common settings changed before the failure keep their new
            // values.
            JNIHelper.setUserInfo(0, "", 0, 0, 0, 0,
                    0, 0, false, 0, 0, 0, 0, -1, 0,
                    0, 0, 0, 0, 0,0,false,"");
            e.printStackTrace();
            return;
        }

        // These keys are read in order and the first failure stops the rest: if "bc" is missing,
        // dp and ft keep their read values while bc, tt, is and rd stay at their defaults.
        try {
            dpFlag = obj.getInt("dp");
            ftFlag = obj.getInt("ft");
            isAddSub = obj.getBoolean("bc");
            theirType = obj.getInt("tt");
            isSeal = obj.getInt("is");
            replayNum = obj.getInt("rd");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether or not the second block threw, so native code always gets the fields
            // read so far plus the full JSON text.
            JNIHelper.setUserInfo(id, name, sex, money, winCount, lostCount,
                    humanLevel, peopleLevel, isContactResStaticFull, ladFlag, hadFlag,
                    tadFlag, badFlag, nReportCount, adfFlag, dpFlag, theirType, isSeal, replayNum,
                    ftFlag,adFlag,isAddSub,obj.toString());
        }

    }

    /**
     * The handler parameter hides the field; results are posted as code 0 with the body or code
     * -1, always from the new worker thread.
     */
    public void loginCheck(final String token, final String ssoid, final Activity activity, final Handler mHandler) {
        Thread loginThread = new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    String sImei = null;

                    // From Android Q on, a non-empty static getImei is preferred over
                    // PackUtil.getImei; older versions always use PackUtil.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (getImei != null && getImei.length() > 0) {
                            sImei = getImei;
                        } else {
                            sImei = PackUtil.getImei(activity);
                        }
                    } else {
                        sImei = PackUtil.getImei(activity);
                    }


                    // Builds a GET query from token, sso id, device id, version code, channel, a
                    // fixed ac=10, app id and SDK level.
                    String request = Common.getLoginAddr(activity) + "?tn=" + token + "&sd="
                            + ssoid + "&did=" + sImei + "&ver=" + PackUtil.getVersionCode(activity) + "&ch="
                            + PackUtil.getChn(activity) + "&ac=10" + "&aid=" + PackUtil.getAppId(activity)
                            + "&sdv=" + Build.VERSION.SDK_INT;

                    // fi=1 is added only when DDZApplication.isNewUser equals 1.
                    if (DDZApplication.isNewUser == 1) {
                        request += "&fi=1";
                    }

                    Log.e("login", "login request params:" + request);

                    Request loginRequest = new Request.Builder()
                            .url(request)
                            .build();

                    // Blocking call on the worker thread, bounded by the client's read and write
                    // timeouts.
                    Response loginResponse = httpClient.newCall(loginRequest).execute();

                    if (loginResponse.isSuccessful()) {
                        // string() reads the whole body, and the body text is passed to the
                        // handler unparsed.
                        String data = loginResponse.body().string();

                        Bundle b = new Bundle();
                        b.putString("data", data);
                        Message msg = new Message();
                        msg.setData(b);
                        msg.what = 0;
                        mHandler.sendMessage(msg);
                        Log.e("login", "login resp success: " + data);

                    } else {
                        // A non-2xx response is closed unread and reported as code -1.
                        loginResponse.close();
                        Message msg = new Message();
                        msg.what = -1;
                        mHandler.sendMessage(msg);
                        Log.e("login", "login  resp failed");
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = -1;

                    // Guarded because the handler argument may be null; in that case the failure
                    // is only logged.
                    if (mHandler != null) {
                        mHandler.sendMessage(msg);
                    } else {
                        Log.e("debug", "mhandler is null ..");
                    }

                    Log.e("login", "login  resp failed 2");
                }
            }
        });
        loginThread.start();
    }

    /**
     * Shared by all login checks: the pool keeps at most 2 idle connections for 3 ms, reads time
     * out after 3 s and writes after 1.5 s.
     */
    public static OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectionPool(new ConnectionPool(2, 3, TimeUnit.MILLISECONDS))
            .readTimeout(3000, TimeUnit.MILLISECONDS)
            .writeTimeout(1500, TimeUnit.MILLISECONDS)
            .build();

    /**
     * Repeats the SDK login without registering callbacks again; it relies on login() having set
     * mContext and mHandler.
     */
    public void reLogin(Context context) {
        loginToVivo(context, false);
    }

    /**
     * Static and only read here; on Android Q and later a non-empty value replaces the device id
     * from PackUtil.
     */
    public static String getImei;
}
