/*
 * Turns the page's ad requests into AdNetwork calls and answers each through onAppEvent with the
 * caller's eventId and callbackId. The three display kinds differ only in the type string given to
 * showAd, and the answer's code is whatever AdNetwork returns. A reward video that was watched is
 * also reported through WebBridge.reportVideoEvent before the answer is sent.
 */
package com.evredex.catKing.platform.support;

import com.evredex.catKing.MainActivity;
import com.evredex.catKing.WebBridge;

import ads.AdNetwork;

public class AdManager {

    public static void showStreamAd(int eventId, int callbackId, String id, int w, int h) {
        showAd("stream", eventId, callbackId, id, w, h);
    }

    public static void showBannerAd(int eventId, int callbackId, String id, int w, int h) {
        showAd("banner", eventId, callbackId, id, w, h);
    }

    public static void showInsertAd(int eventId, int callbackId, String id, int w, int h) {
        showAd("insert", eventId, callbackId, id, w, h);
    }

    private static void showAd(String type, int eventId, int callbackId, String id, int w, int h) {
        boolean shown = AdNetwork.show(type, id, w, h);
        MainActivity.getInstance().callJsFunc(eventId, callbackId, shown, id);
    }

    public static void showRewardVideo(int eventId, int callbackId, int id) {
        boolean watched = AdNetwork.playRewardVideo(id);
        if (watched) {
            WebBridge.reportVideoEvent(id);
        }
        MainActivity.getInstance().callJsFunc(eventId, callbackId, watched, String.valueOf(id));
    }

    public static void closeAd() {
        AdNetwork.close();
    }
}
