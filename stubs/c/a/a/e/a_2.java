// Stand-in, obfuscated update library: app version helper.
package c.a.a.e;

import android.content.Context;
import android.content.pm.PackageManager;

public class a_2 {

    public static int a(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
