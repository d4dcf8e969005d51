/*
 * Hosts the game page in a WebView and connects it to native code. onCreate registers a WebBridge
 * as the page's "AppExt" object and starts the config fetch. The login button stores a sign-in
 * code in UserSession and fetches the player's info. Answers to the page go out as
 * onAppEvent(json) calls on the UI thread. Other classes reach the activity through the static
 * getInstance.
 */
package com.evredex.catKing;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.evredex.catKing.platform.support.UserSession;

import java.io.IOException;

import wechat.WeChat;

public class MainActivity extends Activity {

    /**
     * Only onCreate sets this, and nothing here clears it, so getInstance returns null before the
     * first onCreate and afterwards the most recently created activity.
     */
    private static MainActivity instance;

    private WebBridge.BridgeResultHandler appHandler;
    private WebView webView;
    private View splash;
    private View loginBtn;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.web_view);
        splash = findViewById(R.id.splash);
        loginBtn = findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(v -> {
            // The code must be in UserSession before fetchUserInfo starts, so these two calls
            // cannot swap.
            UserSession.loginCode = WeChat.signIn();
            WebBridge.fetchUserInfo();
        });

        webView.getSettings().setJavaScriptEnabled(true);
        // The WebView calls bridge methods from page script off the UI thread, so the UI-touching
        // methods below post through runOnUiThread.
        webView.addJavascriptInterface(new WebBridge(this), "AppExt");

        // getAppHandler returns null before this line, so the handler is made before the config
        // fetch starts.
        appHandler = new WebBridge.BridgeResultHandler();
        WebBridge.fetchGameConfig();
    }

    public WebBridge.BridgeResultHandler getAppHandler() {
        return appHandler;
    }

    public boolean checkLocalResourceExist(String path) {
        try {
            getAssets().open(path).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void callJsFunc(int eventId, int cbId, boolean code, String ext) {
        evaluateOnAppEvent(WebBridge.buildEventJson(eventId, cbId, code, ext));
    }

    public void callJsFunc(int eventId, int cbId, boolean code, Object ext) {
        evaluateOnAppEvent(WebBridge.buildEventJsonObject(eventId, cbId, code, ext));
    }

    private void evaluateOnAppEvent(String json) {
        // WebView calls must run on the UI thread; the null callback means the page's return value
        // is ignored.
        runOnUiThread(() -> webView.evaluateJavascript("onAppEvent(" + json + ")", null));
    }

    public String getIMEINumber() {
        // Without READ_PHONE_STATE the result is an empty string rather than an exception, and a
        // null device id also becomes empty, so callers never get null.
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        String imei = getSystemService(TelephonyManager.class).getDeviceId();
        return imei == null ? "" : imei;
    }

    public void onGameReady() {
        runOnUiThread(() -> splash.setVisibility(View.GONE));
    }

    public void showToast(String text) {
        runOnUiThread(() -> Toast.makeText(this, text, Toast.LENGTH_SHORT).show());
    }

    public void startGame() {
        runOnUiThread(() -> {
            loginBtn.setVisibility(View.GONE);
            webView.loadUrl(getString(R.string.game_url));
        });
    }

    public void showLoginBtn() {
        runOnUiThread(() -> loginBtn.setVisibility(View.VISIBLE));
    }
}
