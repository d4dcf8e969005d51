// Stand-in for the ad network's SDK: there is no ad network here, so each ad counts as shown
// and each reward video as watched to the end; every call is logged.
package ads;

import android.util.Log;

public class AdNetwork {

    private static final String TAG = "AdNetwork";

    public static boolean show(String type, String id, int w, int h) {
        Log.d(TAG, "show " + type + " ad " + id + " " + w + "x" + h);
        return true;
    }

    public static boolean playRewardVideo(int id) {
        Log.d(TAG, "reward video " + id + " watched");
        return true;
    }

    public static void close() {
        Log.d(TAG, "close ad");
    }
}
