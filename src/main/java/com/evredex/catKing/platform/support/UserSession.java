/*
 * Holds the player as static fields shared across the app, and saves only openId across restarts,
 * in the private "user_session" preferences. After the update check, a missing openId is restored
 * from there before fetchUserInfo runs; onLoginSuccess writes it back. The preferences are read
 * through MainActivity.getInstance, so an activity must exist first.
 */
package com.evredex.catKing.platform.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.evredex.catKing.MainActivity;
import com.evredex.catKing.WebBridge;

import wechat.WeChat;

public class UserSession {

    public static String openId;
    public static String headImg;
    public static String nickName;
    public static String loginCode;
    public static int watch;

    private static SharedPreferences preferences() {
        return MainActivity.getInstance().getSharedPreferences("user_session", Context.MODE_PRIVATE);
    }

    public static void onUpdateChecked() {
        if (openId == null) {
            openId = preferences().getString("openId", null);
        }
        WebBridge.fetchUserInfo();
    }

    public static void onLoginSuccess() {
        preferences().edit().putString("openId", openId).apply();
    }

    public static void shareWebPage(String title, String content, String path) {
        WeChat.share(title, content, path);
    }
}
