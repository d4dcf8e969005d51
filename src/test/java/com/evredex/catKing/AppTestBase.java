/*
 * Base class for the app's Robolectric tests. Before each test, newProcess clears the static
 * session fields and resets the shared server's settings, so each test begins like a fresh launch.
 * start waits until start-up settles on a login button, a loaded page or a dialog. The other
 * helpers reach the WebView's shadow and the registered "AppExt" bridge, and decode the last
 * onAppEvent call.
 */
package com.evredex.catKing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.evredex.catKing.platform.support.UserSession;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Callable;

import gameserver.GameServer;

/** Starts the stand-in game server once and points WebBridge.baseUrl at it before WebBridge loads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static final GameServer server = new GameServer();

    static {
        System.setProperty("catKing.baseUrl", server.baseUrl());
    }

    MainActivity activity;

    @Before
    public void newProcess() {
        UserSession.openId = null;
        UserSession.loginCode = null;
        server.version = 1;
        server.configRefusals = 0;
    }

    /** Starts the app and waits for its start-up flow to end, so that none of it reaches a later test. */
    void start() throws Exception {
        activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> view(R.id.login_btn).getVisibility() == View.VISIBLE || web().getLastLoadedUrl() != null
                || ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    void startAndSignIn() throws Exception {
        start();
        view(R.id.login_btn).performClick();
        waitFor(() -> UserSession.openId != null);
    }

    View view(int id) {
        return activity.findViewById(id);
    }

    ShadowWebView web() {
        return shadowOf((WebView) view(R.id.web_view));
    }

    WebBridge bridge() {
        return (WebBridge) web().getJavascriptInterface("AppExt");
    }

    /** The last onAppEvent(json) that the page got, as json. */
    JSONObject lastEvent() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        String js = web().getLastEvaluatedJavascript();
        // Cuts "onAppEvent(" from the front and ")" from the end, so onAppEvent({"eventId":3})
        // gives {"eventId":3}. It throws if no script has been evaluated yet.
        return new JSONObject(js.substring("onAppEvent(".length(), js.length() - 1));
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 10 ms for up to 10 seconds. It idles the main looper before each check so
        // work posted from background threads gets to run.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
        }
        fail("timed out");
    }
}
