// Stand-in, obfuscated update library: download manager (update dialog, HTTP download, installer).
package c.a.a.d;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class a_2 {

    private static a_2 instance;

    private int nextId;
    private Context context;

    public static a_2 a(Context context) {
        if (instance == null) {
            instance = new a_2();
        }
        instance.context = context;
        return instance;
    }

    public static a_2 g() {
        return instance;
    }

    public int b() {
        return ++nextId;
    }

    /** downloads at a time, kept by the configuration */
    public int d() {
        return 1;
    }

    public void a(b_2 request) {
        if (!request.o) {
            download(request);
            return;
        }
        c.a.a.b.a_2 config = request.m;
        new Handler(Looper.getMainLooper()).post(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(request.i)
                    .setCancelable(false)
                    .setPositiveButton("Update", (dialog, which) -> {
                        config.buttonListener.c(0);
                        download(request);
                    });
            if (!config.forced) {
                builder.setNegativeButton("Cancel", (dialog, which) -> {
                    config.buttonListener.c(1);
                    config.downloadListener.b(request.a);
                });
            }
            builder.show();
        });
    }

    private void download(b_2 request) {
        c.a.a.c.a_2 listener = request.m.downloadListener;
        new Thread(() -> {
            listener.a(request.a);
            try {
                URLConnection connection = new URL(request.b).openConnection();
                File file = new File(request.d + request.c);
                file.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int total = connection.getContentLength();
                    int progress = 0;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        listener.a(request.a, total, progress += n);
                    }
                }
                listener.a(request.a, file);
                Intent install = new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(install);
            } catch (Exception e) {
                listener.a(request.a, e);
            }
        }).start();
    }
}
