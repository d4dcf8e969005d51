/*
 * Checks the update flow. A config with a higher version shows the update dialog, Cancel goes on
 * to sign-in, and at version 1000 the dialog offers no Cancel. Update downloads the APK and opens
 * the installer. The page's own downloadApk answers with a download id, then downloads and
 * installs the same way, and a failed download ends with code 0.
 */
package com.evredex.catKing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.evredex.catKing.update.ApkUpdater;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

public class UpdateTest extends AppTestBase {

    private AlertDialog updateDialog(int version) throws Exception {
        // Within one test the latest dialog persists, so only a dialog different from this one
        // counts as new.
        AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
        server.version = version;
        start();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private JSONObject waitForInstaller() throws Exception {
        Intent[] installer = new Intent[1];
        // The installer is started from the download thread, so the test polls for it; the
        // assignment in the lambda keeps the intent for the checks below.
        waitFor(() -> (installer[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        File apk = new File(installer[0].getData().getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "AppUpdate/catKing.apk"), apk);
        // The file must be as long as the server's 65536-byte body, so the whole APK was written.
        assertEquals(server.apk.length, apk.length());
        JSONObject event = lastEvent();
        // After installing, the last page event must be the download event.
        assertEquals(EventCodes.downloadEvent, event.getInt("eventId"));
        return event;
    }

    @Test
    public void newerVersionAsksAndCancelGoesOnToSignInUnlessForced() throws Exception {
        server.versionNote = "新关卡";
        AlertDialog dialog = updateDialog(2);
        // The title is the server's version_note; with an empty note the second part expects a
        // default title.
        assertEquals("新关卡", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> view(R.id.login_btn).getVisibility() == View.VISIBLE);

        server.versionNote = "";
        dialog = updateDialog(1000);
        assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void updateDownloadsApkWithProgressThenInstalls() throws Exception {
        updateDialog(2).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        JSONObject event = waitForInstaller();
        assertEquals(1, event.getInt("code"));
        // The ext joins the download id and the byte count with an underscore, for example
        // <id>_65536 for this file.
        assertEquals(ApkUpdater.getInstance().getDownloadId() + "_" + server.apk.length, event.getString("ext"));
    }

    @Test
    public void versionCodeComesFromPackageManager() throws Exception {
        start();
        // The bridge gives the package's versionCode as text, and the test build's is 1.
        assertEquals("1", bridge().getVersionCode());
    }

    @Test
    public void downloadApkAnswersIdThenDownloadsAndInstalls() throws Exception {
        start();
        bridge().downloadApk(5, 6, server.baseUrl() + "catKing.apk", "com.example.other", "other");
        JSONObject answer = lastEvent();
        assertEquals(5, answer.getInt("eventId"));
        assertEquals(1, answer.getInt("code"));
        // The first answer's ext is the download id, which the finished download event repeats
        // before _65536.
        assertEquals(answer.getString("ext") + "_" + server.apk.length, waitForInstaller().getString("ext"));
    }

    @Test
    public void failedDownloadReportsCodeZero() throws Exception {
        start();
        // The server answers 404 for missing.apk, so the download fails.
        bridge().downloadApk(5, 6, server.baseUrl() + "missing.apk", "com.example.other", "other");
        waitFor(() -> lastEvent().getInt("eventId") == EventCodes.downloadEvent);
        assertEquals(0, lastEvent().getInt("code"));
    }
}
