// Stand-in, obfuscated analytics library (player and level statistics): each call is logged.
package c.e.a.g;

import android.util.Log;

public class a_2 {

    public static void a(int level) {
        Log.d("Analytics", "player level " + level);
    }

    public static void e(String levelId) {
        Log.d("Analytics", "level start " + levelId);
    }

    public static void d(String levelId) {
        Log.d("Analytics", "level finish " + levelId);
    }

    public static void c(String levelId) {
        Log.d("Analytics", "level fail " + levelId);
    }
}
