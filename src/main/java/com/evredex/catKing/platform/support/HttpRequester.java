/*
 * Fetches a URL on a new thread and reads the whole body, decoded as UTF-8. It posts the body to
 * the given Handler as a Message whose what is reqCode, with a Bundle holding "result", "eventId"
 * and "cbId", and the handler's thread then answers the page.
 */
package com.evredex.catKing.platform.support;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class HttpRequester {

    public static void request(Handler handler, String url, int reqCode, int eventId, int cbId) {
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                Bundle data = new Bundle();
                data.putString("result", body.toString("UTF-8"));
                data.putInt("eventId", eventId);
                data.putInt("cbId", cbId);
                Message msg = handler.obtainMessage(reqCode);
                msg.setData(data);
                handler.sendMessage(msg);
            } catch (IOException e) {
                Log.e("HttpRequester", "request failed: " + url, e);
            }
        }).start();
    }
}
