// Stand-in, obfuscated analytics library (account and custom events): each call is logged.
package c.e.a;

import android.content.Context;
import android.util.Log;

public class c_2 {

    public static void a(String account) {
        Log.d("Analytics", "account " + account);
    }

    public static void a(Context context, String eventId) {
        Log.d("Analytics", "event " + eventId + " from " + context.getPackageName());
    }
}
