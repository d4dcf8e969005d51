/*
 * Checks the WebBridge methods the page calls. Each test calls the registered bridge directly,
 * then reads the onAppEvent answer the page would get or the reports the GameServer received.
 * Server-backed answers arrive later through the main looper, so those checks wait instead of
 * reading at once.
 */
package com.evredex.catKing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

public class BridgeTest extends AppTestBase {

    private JSONObject eventAfter(int eventId) throws Exception {
        // The null check keeps lastEvent from throwing before any script ran. Matching eventId
        // skips earlier answers still sitting in the WebView.
        waitFor(() -> web().getLastEvaluatedJavascript() != null && lastEvent().getInt("eventId") == eventId);
        return lastEvent();
    }

    private void waitForReport(String eventName, String param) throws Exception {
        // Reports are sent asynchronously and others may come first, so any report with this name
        // whose params contain the fragment will do.
        waitFor(() -> server.reports.stream().anyMatch(r -> r[0].equals(eventName) && r[1].contains(param)));
    }

    @Test
    public void isLocalFileLooksInAssets() throws Exception {
        start();
        assertEquals("true", bridge().isLocalFile("index.html"));
        assertEquals("false", bridge().isLocalFile("missing.js"));
    }

    @Test
    public void installedAppsAreAnsweredAndLaunched() throws Exception {
        start();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        bridge().isApkInstalled(3, 4, "com.evredex.catKing");
        // Code 1 means installed; the test app's own package is the installed case.
        assertEquals(1, lastEvent().getInt("code"));
        bridge().isApkInstalled(3, 4, "com.example.unknown");
        assertEquals(0, lastEvent().getInt("code"));

        bridge().runApk("com.example.unknown");
        // An unknown package starts nothing, while the app's own package launches MainActivity.
        assertNull(app.getNextStartedActivity());
        bridge().runApk("com.evredex.catKing");
        assertEquals(MainActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deviceIdNeedsPhoneStatePermission() throws Exception {
        start();
        bridge().deviceId(8, 9);
        // Without the permission the answer is code 0 with an empty ext, which matches
        // getIMEINumber's empty string.
        assertEquals(0, lastEvent().getInt("code"));
        assertEquals("", lastEvent().getString("ext"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("861234567890123");
        bridge().deviceId(8, 9);
        assertEquals(1, lastEvent().getInt("code"));
        assertEquals("861234567890123", lastEvent().getString("ext"));
    }

    @Test
    public void watchedRewardVideoIsReportedAndAnswered() throws Exception {
        startAndSignIn();
        bridge().rewardVideo(11, 12, 77);
        assertEquals(1, lastEvent().getInt("code"));
        // The reported params carry the video id, so "id":77 must appear in them.
        waitForReport("video", "\"id\":77");
    }

    @Test
    public void statEventIsReportedWhenSignedIn() throws Exception {
        startAndSignIn();
        bridge().statEvent("level_up&x=1");
        waitForReport("event", "level_up&x=1");
    }

    @Test
    public void cashListNeedsSignInThenServerAnswersReachPage() throws Exception {
        start();
        bridge().showCashList(20, 21);
        // Before sign-in only a toast is shown, and the page gets nothing, so no script has been
        // evaluated.
        assertEquals("登录失败：请下载或登录微信", ShadowToast.getTextOfLatestToast());
        assertNull(web().getLastEvaluatedJavascript());

        // This starts a second activity, and web() and bridge() now use its WebView.
        startAndSignIn();
        bridge().showCashList(20, 21);
        JSONObject cashList = eventAfter(20);
        assertEquals(1, cashList.getInt("code"));
        assertEquals(21, cashList.getInt("cbId"));
        // Code 1 because the signed-in player is known to the server, whose list has three
        // amounts.
        assertEquals(3, cashList.getJSONObject("ext").getJSONArray("data").length());
        bridge().getDividend(30, 31);
        assertEquals(1, eventAfter(30).getInt("code"));
        bridge().getPushInfo(40, 41);
        assertEquals(1, eventAfter(40).getInt("code"));
    }
}
