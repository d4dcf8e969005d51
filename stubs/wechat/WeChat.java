// Stand-in for the WeChat SDK: sign-in answers a fresh one-time authorization code at once,
// sharing a web page is logged.
package wechat;

import android.util.Log;

import java.util.UUID;

public class WeChat {

    private static final String TAG = "WeChat";

    public static String signIn() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static void share(String title, String content, String path) {
        Log.d(TAG, "share web page " + title + " / " + content + " / " + path);
    }
}
