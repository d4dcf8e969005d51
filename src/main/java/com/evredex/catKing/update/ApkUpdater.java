/*
 * Starts APK downloads through the c.a.a.d library and reacts to its callbacks; it also checks for
 * and launches other installed packages. One lazily created instance registers itself as both
 * listener types on each request. Progress and errors from each of its downloads therefore reach
 * WebBridge.notifyDownloadResult, and a status of 1 passed to c marks the update check done.
 */
package com.evredex.catKing.update;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.evredex.catKing.MainActivity;
import com.evredex.catKing.R;
import com.evredex.catKing.WebBridge;
import com.evredex.catKing.platform.support.UserSession;

import java.io.File;
import java.util.List;

public class ApkUpdater implements
        c.a.a.c.a_2,
        c.a.a.c.b_2 {
    /**
     * Holds only the id from the latest checkVersionAndUpdate; downloads started from
     * WebBridge.downloadApk do not change it.
     */
    private int downloadId = 0;

    public void launchApp(String packageName) {
        Intent launchIntent = MainActivity.getInstance().getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent == null) return;
        MainActivity.getInstance().startActivity(launchIntent);
    }

    public void checkVersionAndUpdate(
            int versionCode,
            String downloadUrl,
            int isForceUpdate,
            String versionNote,
            String apkName) {

        int localVer = c.a.a.e.a_2.a(MainActivity.getInstance());

        // An equal or newer local build skips the download and marks the update check finished.
        if (localVer >= versionCode) {
            UserSession.onUpdateChecked();
            return;
        }

        // the update is forced when the thousands part of the version code changes
        boolean isForcedUpdate = localVer / 1000 < versionCode / 1000;

        // Example: local 1005 against server 2001 gives 1 < 2, a forced update; local 1005 against
        // 1010 gives 1 < 1, false. The server version code is passed as the download type, and an
        // empty note is replaced by a default title.
        downloadId = startDownload(
                versionCode,
                downloadUrl,
                "com.example.gameapp",
                versionNote.equals("") ? "发现新版本" : versionNote,
                0, isForcedUpdate, true, apkName);
    }

    public int getDownloadId() {
        return downloadId;
    }

    @Override
    public void a(int id) {

    }

    @Override
    public void a(final int id, final int total, final int progress) {
        // The total is dropped; the script only receives the id and the progress value.
        WebBridge.notifyDownloadResult(id, true, progress);
    }

    @Override
    public void a(int id, Exception e) {
        WebBridge.notifyDownloadResult(id, false, 0);
    }

    @Override
    public void a(int id, File pkgFile) {

    }

    @Override
    public void b(int id) {

    }

    @Override
    public void c(int status) {
        // Only status 1 completes the update check; any other value is ignored.
        if (status == 1) {
            UserSession.onUpdateChecked();
        }
    }

    private static ApkUpdater instance;

    public boolean isAppInstalled(String packageName) {
        PackageManager pm = MainActivity.getInstance().getPackageManager();
        // Scans every installed package one by one; a null list counts as not installed.
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                if (packageName.equals(packageInfos.get(i).packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static ApkUpdater getInstance() {
        if (instance == null) {
            instance = new ApkUpdater();
        }

        return instance;
    }

    public int startDownload(int type, String url, String apkPkgName, String notificationTitle, int iconId, boolean forceUpdate, boolean showProgress, String apkName) {
        c.a.a.d.b_2 request = new c.a.a.d.b_2();
        request.a = c.a.a.d.a_2.a(MainActivity.getInstance()).b();
        request.f = iconId == 0 ? R.mipmap.ic_launcher : iconId;
        request.i = notificationTitle;
        // Backslashes become slashes first, so a URL written with \ separators still splits on the
        // last /.
        url = url.replaceAll("\\\\", "/");
        // file name is the last path segment of the URL
        int idx = url.lastIndexOf("/");
        // The name keeps the leading slash: …/files/game.apk gives /game.apk, and a URL with no
        // slash gives test.apk.
        request.c = idx == -1 ? "test.apk" : url.substring(idx);
        request.b = url;
        request.g = type;
        request.o = showProgress;
        request.n = apkName;


        c.a.a.b.a_2 config = new c.a.a.b.a_2();
        config.a(c.a.a.d.a_2.g().d());
        config.a(forceUpdate);
        config.a((c.a.a.c.a_2) this);
        config.a((c.a.a.c.b_2) this);
        request.m = config;

        // Files are saved to an AppUpdate folder on external storage.
        request.d = Environment.getExternalStorageDirectory() + "/AppUpdate";

        c.a.a.d.a_2.a(MainActivity.getInstance()).a(request);

        // Returns the value set in request.a at the start, which downloadApk treats as success
        // when it is not negative.
        return request.a;
    }
}
