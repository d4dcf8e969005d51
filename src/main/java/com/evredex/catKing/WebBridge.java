/*
 * Connects the game's WebView JavaScript to native code and sends server replies back to the
 * script. Methods the script calls either act at once, return a string, or pass an eventId and
 * callbackId on to MainActivity.callJsFunc so the script can match each answer to its call. Server
 * requests go through HttpRequester with MainActivity's app handler and a request code.
 * BridgeResultHandler later gets the reply as a Message whose what is that code and routes it.
 * Startup runs through that loop: the config reply (code 1) drives the APK update check, and the
 * user-info reply (code 2) logs in and starts the game, and both repeat their request when the
 * server code is not 1.
 */
package com.evredex.catKing;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.evredex.catKing.platform.support.AdManager;
import com.evredex.catKing.platform.support.HttpRequester;
import com.evredex.catKing.platform.support.UserSession;
import com.evredex.catKing.update.ApkUpdater;

import org.json.JSONException;
import org.json.JSONObject;

public class WebBridge {

    private static String logTag = "APP_EXT";
    /**
     * Each endpoint path is appended straight to this value, so an override through the
     * catKing.baseUrl system property must end with a slash, as the default does.
     */
    private static String baseUrl = System.getProperty("catKing.baseUrl", "https://api.game-server.example/");

    public WebBridge(Context context) {

    }

    @JavascriptInterface
    public String isLocalFile(String filePath) {
        // Turns the check into the text "true" or "false", so the script must compare strings, not
        // a boolean.
        return MainActivity.getInstance().checkLocalResourceExist(filePath) ? "true" : "false";
    }

    @JavascriptInterface
    public void backToApp() {
        // Ends the whole process with status 0 rather than finishing an activity.
        System.exit(0);
    }

    @JavascriptInterface
    public String getVersionCode() {
        // Returns, as a decimal string, the same local version number that
        // ApkUpdater.checkVersionAndUpdate compares with the server's.
        return String.valueOf(c.a.a.e.a_2.a(MainActivity.getInstance()));
    }

    @JavascriptInterface
    public void runApk(String packageName) {
        // Nothing happens when the package has no launch intent; see ApkUpdater.launchApp.
        ApkUpdater.getInstance().launchApp(packageName);
    }

    @JavascriptInterface
    public void isApkInstalled(int eventId, int callbackId, String packageName) {
        boolean installed = ApkUpdater.getInstance().isAppInstalled(packageName);
        // The answer goes back to the script through callJsFunc with the caller's eventId and
        // callbackId, and the last argument left empty.
        MainActivity.getInstance().callJsFunc(eventId, callbackId, installed, "");
    }

    @JavascriptInterface
    public void deviceId(int eventId, int callbackId) {
        String deviceId = MainActivity.getInstance().getIMEINumber();
        MainActivity.getInstance().callJsFunc(eventId, callbackId, deviceId != "", deviceId);
        Log.d("app", "imei : " + deviceId);
    }

    @JavascriptInterface
    public void streamAd(int eventId, int callbackId, String id, int w, int h) {
        // The ad calls hand eventId and callbackId to AdManager unchanged; no answer is sent from
        // this class.
        AdManager.showStreamAd(eventId, callbackId, id, w, h);
    }

    @JavascriptInterface
    public void bannerAd(int eventId, int callbackId, String id, int w, int h) {
        AdManager.showBannerAd(eventId, callbackId, id, w, h);
    }

    @JavascriptInterface
    public void insertAd(int eventId, int callbackId, String id, int w, int h) {
        AdManager.showInsertAd(eventId, callbackId, id, w, h);
    }

    @JavascriptInterface
    public void closeInsertAd() {
    }

    @JavascriptInterface
    public void closeBannerAd() {
        // Banner and stream ads are both closed through the same AdManager.closeAd call.
        AdManager.closeAd();
    }

    @JavascriptInterface
    public void closeStreamAd() {
        AdManager.closeAd();
    }

    @JavascriptInterface
    public void rewardVideo(int eventId, int callbackId, int id) {
        AdManager.showRewardVideo(eventId, callbackId, id);
    }

    @JavascriptInterface
    public void onGameReady() {
        MainActivity.getInstance().onGameReady();
    }

    @JavascriptInterface
    public void statLogin(String openid) {
        c.e.a.c_2.a(openid);
    }

    @JavascriptInterface
    public void statCreateRole(String roleId) {
        c.e.a.c_2.a(roleId);
        c.e.a.g.a_2.a(1);
    }

    @JavascriptInterface
    public void statEvent(String eventId) {
        c.e.a.c_2.a(MainActivity.getInstance().getApplicationContext(), eventId);
        // Also sends the id to the game server through reportEvent, which does nothing until a
        // login has set UserSession.openId.
        reportEvent(eventId);
    }

    @JavascriptInterface
    public void statLevelStart(String levelId) {
        c.e.a.g.a_2.e(levelId);
    }

    @JavascriptInterface
    public void statLevelFinish(String levelId, int result) {
        // Only a result of exactly 1 takes the first branch; 0, 2 or any other value takes the
        // second.
        if (result == 1) {
            c.e.a.g.a_2.d(levelId);
        } else {
            c.e.a.g.a_2.c(levelId);
        }
    }

    @JavascriptInterface
    public void sendWebPage(String title, String content, String path) {
        UserSession.shareWebPage(title, content, path);
    }

    @JavascriptInterface
    public void downloadApk(int eventId, int callbackId, String url, String pkgName, String appDesc) {
        // Passes type 1, an empty notification title, icon 0 (the launcher icon), no forced update
        // and no progress display; appDesc becomes the request's apk name.
        int result = ApkUpdater.getInstance().startDownload(1, url, pkgName, "", 0, false, false, appDesc);
        // Any non-negative return counts as success and the number itself is sent as text, e.g. 7
        // gives success with "7".
        MainActivity.getInstance().callJsFunc(eventId, callbackId, result >= 0, String.valueOf(result));
    }

    @JavascriptInterface
    public void showCashList(final int eventId, final int getListEventId) {

        // Without an openid no request is made and the script's callback is never called; the user
        // only sees a toast.
        if (UserSession.openId == null) {
            MainActivity.getInstance().showToast("登录失败：请下载或登录微信");
            return;
        }

        BridgeResultHandler handler = MainActivity.getInstance().getAppHandler();
        // A null handler also returns quietly with no callback, as in the other request methods.
        if (handler != null) {
            // Seconds since the epoch: 1700000000123 ms becomes time=1700000000.
            long currentTime = System.currentTimeMillis() / 1000;
            String url = String.format(baseUrl + "game/withdraw_show_list?openid=%s&game_identify=%s&time=%d",
                    UserSession.openId, "YOUR_WECHAT_APP_ID", currentTime);

            // The reply arrives in BridgeResultHandler under withdrawListEvent (100), with eventId
            // and getListEventId carried back as the bundle's eventId and cbId.
            HttpRequester.request(handler, url, EventCodes.withdrawListEvent, eventId, getListEventId);
        }
    }

    @JavascriptInterface
    public void getDividend(final int eventId, final int getDivEventId) {

        BridgeResultHandler handler = MainActivity.getInstance().getAppHandler();
        if (handler != null) {
            long currentTime = System.currentTimeMillis() / 1000;
            String url = String.format(baseUrl + "game/dividend?game_identify=%s&time=%d",
                    "YOUR_WECHAT_APP_ID", currentTime);
            // 101 is a request code that only BridgeResultHandler's matching case uses; it is not
            // an EventCodes constant.
            HttpRequester.request(handler, url, 101, eventId, getDivEventId);
        }
    }


    @JavascriptInterface
    public void getPushInfo(final int eventId, final int getPushEventId) {

        BridgeResultHandler handler = MainActivity.getInstance().getAppHandler();
        if (handler != null) {
            long currentTime = System.currentTimeMillis() / 1000;
            String url = String.format(baseUrl + "game/push?game_identify=%s&time=%d",
                    "YOUR_WECHAT_APP_ID", currentTime);
            // 102 here is a request code for the handler's switch; EventCodes.downloadEvent has
            // the same number but is only used as a script event id, so the two never meet.
            HttpRequester.request(handler, url, 102, eventId, getPushEventId);
        }
    }


    /**
     * Asks for the game config with channel and ad identifiers, passing -1 for eventId and cbId
     * because the reply goes to the handler's case 1 and not to the script. Case 1 calls this
     * again after 3 s whenever the server code is not 1.
     */
    public static void fetchGameConfig() {

        BridgeResultHandler handler = MainActivity.getInstance().getAppHandler();
        if (handler != null) {
            long currentTime = System.currentTimeMillis() / 1000;
            String url = String.format(baseUrl + "game/config?game_identify=%s&channel_identify=%s&ad_identify=%s&time=%d",
                    "YOUR_WECHAT_APP_ID", "APK", "csj", currentTime);
            HttpRequester.request(handler, url, 1, -1, -1);
        }
    }

    /**
     * Swaps UserSession.loginCode and any known openid for the user profile. The reply is handled
     * by case 2, which logs in on code 1, shows the login button on 40029, and otherwise calls
     * this again after 3 s.
     */
    public static void fetchUserInfo() {
        BridgeResultHandler handler = MainActivity.getInstance().getAppHandler();

        if (handler != null) {

            String openId = UserSession.openId;

            // String.format would otherwise print the word null, giving openid=null instead of
            // openid=.
            if (openId == null) {
                openId = "";
            }

            String url = String.format(baseUrl + "game/userinfo?game_identify=%s&code=%s&openid=%s",
                    "YOUR_WECHAT_APP_ID", UserSession.loginCode, openId);
            HttpRequester.request(handler, url, 2, -1, -1);
        }
    }

    /**
     * Called from the config reply with the server's version data, and an empty apk name.
     */
    private static void startApkUpdate(int ver, String url, int isForce, String verNote) {
        ApkUpdater.getInstance().checkVersionAndUpdate(ver, url, isForce, verNote, "");
    }

    /**
     * The session fields are set before onLoginSuccess and startGame run, so both see the new
     * user.
     */
    public static void loginAndStartGame(String openid, String headImg, String nickName) {
        // login
        UserSession.openId = openid;
        UserSession.headImg = headImg;
        UserSession.nickName = nickName;
        UserSession.onLoginSuccess();
        // start game
        MainActivity.getInstance().startGame();
    }

    /**
     * Builds {"eventId","cbId","code","ext"} with code 1 for true and 0 for false; returns null if
     * org.json throws a JSONException.
     */
    public static String buildEventJson(final int eventId, final int cbId, boolean code, String ext) {
        try {
            JSONObject jsonResponse = new JSONObject();
            jsonResponse.put("eventId", eventId);
            jsonResponse.put("cbId", cbId);
            jsonResponse.put("code", code ? 1 : 0);
            jsonResponse.put("ext", ext);
            return jsonResponse.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same shape as buildEventJson, but ext may be any org.json value; a JSONObject is nested as
     * an object rather than a quoted string.
     */
    public static String buildEventJsonObject(final int eventId, final int cbId, boolean code, Object ext) {
        try {
            JSONObject jsonResponse = new JSONObject();
            jsonResponse.put("eventId", eventId);
            jsonResponse.put("cbId", cbId);
            jsonResponse.put("code", code ? 1 : 0);
            jsonResponse.put("ext", ext);
            return jsonResponse.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    private static void notifyWithdrawList(final int eventId, final int getListEventId, int code, Object showList) {
        // Only a server code of 1 counts as success; the whole reply object, code included, is
        // sent as the payload.
        MainActivity.getInstance().callJsFunc(eventId, getListEventId, code == 1, showList);
    }


    private static void notifyDividend(final int eventId, final int getDivEventId, int code, Object data) {
        // Same rule as notifyWithdrawList: success only for code 1, full reply as payload.
        MainActivity.getInstance().callJsFunc(eventId, getDivEventId, code == 1, data);
    }

    private static void notifyPushInfo(final int eventId, final int getPushEventId, int code, Object data) {
        MainActivity.getInstance().callJsFunc(eventId, getPushEventId, code == 1, data);
    }


    public static void reportVideoEvent(final int id) {
        // Nothing is sent before login; otherwise the body is {"id":…,"openid":…} reported as a
        // video event.
        if (UserSession.openId == null) return;

        try {
            JSONObject param = new JSONObject();
            param.put("id", id);
            param.put("openid", UserSession.openId);
            reportToServer("video", param.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reportEvent(final String id) {
        // Same as reportVideoEvent but under the event name "event", with a string id.
        if (UserSession.openId == null) return;

        try {
            JSONObject param = new JSONObject();
            param.put("id", id);
            param.put("openid", UserSession.openId);
            reportToServer("event", param.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The event name and the JSON params are both passed through Uri.encode, because the params
     * hold quotes, braces and colons that are not valid raw in a query string.
     */
    private static void reportToServer(String eventName, String params) {
        BridgeResultHandler handler = MainActivity.getInstance().getAppHandler();
        if (handler != null) {
            long currentTime = System.currentTimeMillis() / 1000;
            String url = String.format(baseUrl + "client/report?game_identify=%s&time=%d&event_name=%s&event_params=%s",
                    "YOUR_WECHAT_APP_ID", currentTime, Uri.encode(eventName), Uri.encode(params));

            // Request code 1001 has no case in BridgeResultHandler, so the server's reply to a
            // report is dropped.
            HttpRequester.request(handler, url, 1001, -1, -1);
        }
    }

    public static void notifyDownloadResult(int downloadId, boolean result, int progress) {

        // Goes to the fixed script event EventCodes.downloadEvent with cbId -1 and ext
        // "id_progress", e.g. download 3 at 45 gives "3_45"; failures report progress 0.
        MainActivity.getInstance().callJsFunc(EventCodes.downloadEvent, -1, result, downloadId + "_" + progress);
    }

    /**
     * Runs on the looper of the thread that created it. It expects msg.what to be the request code
     * given to HttpRequester.request, and the Bundle to hold the reply text under result plus the
     * caller's eventId and cbId. Any JSONException, including a missing field, only logs the
     * message and nothing is sent to the script.
     */
    public static class BridgeResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int reqCode = msg.what;
            Bundle data = msg.getData();
            switch (reqCode) {
                case EventCodes.withdrawListEvent: {
                    try {
                        String result = data.getString("result");
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        int eventId = data.getInt("eventId");
                        int getEventId = data.getInt("cbId");
                        notifyWithdrawList(eventId, getEventId, code, jsonObject);

                    } catch (JSONException e) {
                        Log.e(logTag, e.getMessage());
                    }
                }
                break;
                // Config reply: on code 1 it stores watch in UserSession and gives the version
                // data to the updater; on any other code it asks again after 3000 ms on this same
                // handler.
                case 1: {
                    //获取游戏配置
                    try {
                        String result = data.getString("result");
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        if (code == 1) {
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            int version = dataObj.getInt("version");
                            String apk_url = dataObj.getString("apk_url");
                            int is_force_update = dataObj.getInt("is_force_update");
                            String version_note = dataObj.getString("version_note");
                            // watch is stored before the update check, so it is set even when no
                            // download follows.
                            UserSession.watch = dataObj.getInt("watch");
                            startApkUpdate(version, apk_url, is_force_update, version_note);
                        } else {
                            // There is no retry limit; the request repeats every 3 s for as long
                            // as the server answers with a code other than 1.
                            postDelayed(WebBridge::fetchGameConfig, 3000);
                        }
                    } catch (JSONException e) {
                        Log.e(logTag, e.getMessage());
                    }
                }
                break;
                case 2: {
                    //获取用户信息
                    try {
                        String result = data.getString("result");
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        if (code == 1) {
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            String openid = dataObj.getString("openid");
                            String photo = dataObj.getString("photo");
                            String nickname = dataObj.getString("nickname");

                            loginAndStartGame(openid, photo, nickname);
                        } else {
                            // 40029 is the one failure code that ends the retry loop and shows the
                            // login button instead.
                            if (code == 40029) {
                                MainActivity.getInstance().showLoginBtn();
                            } else {
                                postDelayed(WebBridge::fetchUserInfo, 3000);
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(logTag, e.getMessage());
                    }

                }
                break;
                // Dividend reply: passed to the script whole, whatever its code; notifyDividend
                // marks success only for code 1.
                case 101: {
                    try {
                        String result = data.getString("result");
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");

                        int eventId = data.getInt("eventId");
                        int getEventId = data.getInt("cbId");
                        notifyDividend(eventId, getEventId, code, jsonObject);
                    } catch (JSONException e) {
                        Log.e(logTag, e.getMessage());
                    }
                }
                break;
                // Handled exactly like the dividend reply, through notifyPushInfo.
                case 102: {
                    //PUSH
                    try {
                        String result = data.getString("result");
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");

                        int eventId = data.getInt("eventId");
                        int getEventId = data.getInt("cbId");
                        notifyPushInfo(eventId, getEventId, code, jsonObject);
                    } catch (JSONException e) {
                        Log.e(logTag, e.getMessage());
                    }
                }
                break;
            }
        }
    }
}
