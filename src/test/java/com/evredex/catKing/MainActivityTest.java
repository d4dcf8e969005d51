/*
 * Checks start-up against the GameServer. The cases are a config check with no update, a refused
 * config that is retried only later, and a sign-in that loads the game and is remembered by the
 * next start. A game-ready call from the page hiding the splash is also covered.
 */
package com.evredex.catKing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.evredex.catKing.platform.support.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startRegistersBridgeAndChecksConfigWithoutUpdate() throws Exception {
        start();
        assertTrue(bridge() instanceof WebBridge);
        // config version 1 is the app's own: no dialog, sign-in goes on and the server wants a login (40029)
        assertEquals(View.VISIBLE, view(R.id.login_btn).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(web().getLastLoadedUrl());
    }

    @Test
    public void refusedConfigIsAskedAgainOnlyAfterAPause() throws Exception {
        // Trace: the first request sees 1 > 0 and is refused, leaving 0. A second request would
        // see 0, be served and leave -1. So a value below 1 means the first request arrived, and a
        // 0 after about a second means there was no immediate retry.
        server.configRefusals = 1;
        activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> server.configRefusals < 1);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        assertEquals(0, server.configRefusals);
        // idleFor advances the looper clock by 3 seconds and runs the delayed retry, which this
        // time is served and leads to the login button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> view(R.id.login_btn).getVisibility() == View.VISIBLE);
    }

    @Test
    public void loginButtonSignsInAndStartsGameThenNextStartRemembersPlayer() throws Exception {
        startAndSignIn();
        assertEquals("file:///android_asset/index.html", web().getLastLoadedUrl());
        assertEquals(View.GONE, view(R.id.login_btn).getVisibility());
        // These values come from the server's userinfo answer for the new sign-in code.
        assertTrue(UserSession.openId.startsWith("openid-"));
        assertTrue(UserSession.headImg.endsWith("photo.png"));
        assertTrue(UserSession.nickName.startsWith("player"));

        String openId = UserSession.openId;
        // Clearing openId in memory means the next start can find the player only through the
        // saved preferences.
        newProcess();
        start();
        assertEquals("file:///android_asset/index.html", web().getLastLoadedUrl());
        assertEquals(openId, UserSession.openId);
    }

    @Test
    public void gameReadyHidesStartScreen() throws Exception {
        start();
        assertEquals(View.VISIBLE, view(R.id.splash).getVisibility());
        bridge().onGameReady();
        // The splash is hidden by posted UI work, so the test waits rather than checking at once.
        waitFor(() -> view(R.id.splash).getVisibility() == View.GONE);
    }
}
