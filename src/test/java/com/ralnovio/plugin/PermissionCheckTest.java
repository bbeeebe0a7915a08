/*
 * Exercises PermissionCheck against a Robolectric MainActivity, covering the permission requests,
 * the Unity callbacks they produce, the API 23 branch and the share chooser intents that SendShare
 * builds. Callbacks are read back from the "Unity" log that the UnityPlayer stub writes. Each test
 * gets a fresh activity and PermissionCheck from setUp. atSdk overrides Build.VERSION.SDK_INT for
 * one call, so version branches can be reached in a single run.
 */
package com.ralnovio.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.ralnovio.lily.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionCheckTest {
    private MainActivity activity;
    private PermissionCheck check;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        check = new PermissionCheck(activity);
    }

    /**
     * Returns the text of the newest "Unity" log entry, or null when nothing was logged, so
     * assertNull means no callback was sent.
     */
    private String lastUnityMessage() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    /**
     * The finally block restores SDK_INT even if the job throws; otherwise later tests would run
     * at the overridden level.
     */
    private void atSdk(int sdk, Runnable job) {
        int saved = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        try {
            job.run();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", saved);
        }
    }

    @Test
    public void permissionCheckRequestsOrCallsBack() throws Exception {
        // Precondition: the merged manifest must request WRITE_EXTERNAL_STORAGE, or the runtime
        // request below could never be granted.
        assertTrue(Arrays.asList(activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // The permission is not yet granted here, so flag 0 yields a runtime request with code 1
        // and no callback.
        check.CheckWriteExternalStorage(0);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertEquals(1, request.requestCode);
        assertNull(lastUnityMessage());

        // The permission is granted in the shadow application before the result is delivered, so
        // later checks see it as held.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        // Delivering the granted result for code 1 produces CallbackPicture with "1".
        assertEquals("UnitySendMessage PermissionCheck.CallbackPicture(\"1\")", lastUnityMessage());
        // Once the permission is held, calls answer at once without a request: flag 1 maps to
        // CallbackMoive and flag 7 to CallbackShare.
        check.CheckWriteExternalStorage(1);
        assertEquals("UnitySendMessage PermissionCheck.CallbackMoive(\"1\")", lastUnityMessage());
        check.CheckWriteExternalStorage(7);
        assertEquals("UnitySendMessage PermissionCheck.CallbackShare(\"1\")", lastUnityMessage());
    }

    @Test
    public void belowApi23CallsBackWithoutRequest() {
        // API 22 predates runtime permissions, so no request is recorded and the callback comes
        // straight away.
        atSdk(22, () -> check.CheckWriteExternalStorage(1));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals("UnitySendMessage PermissionCheck.CallbackMoive(\"1\")", lastUnityMessage());
    }

    /**
     * Each call consumes the next started intent, so calls must match SendShare calls one for one
     * and in order. It returns the inner ACTION_SEND intent after checking the chooser around it.
     */
    private Intent sharedIntent() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals("hello", send.getStringExtra(Intent.EXTRA_TEXT));
        return send;
    }

    @Test
    public void shareSendsContentUriOrFileUri() {
        File image = new File(Environment.getExternalStorageDirectory(), "Pictures/shot.jpg");
        check.SendShare(image.getPath(), "hello");
        Intent send = sharedIntent();
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // At the default SDK level the stream is a content URI under the provider's authority, and
        // the read-grant flag lets the receiving app open it.
        assertEquals("content", uri.getScheme());
        assertEquals("com.ralnovio.lilystory.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/Pictures/shot.jpg"));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // The URI scheme switches at API 24: at 24 it is still a content URI, while at 23 it is a
        // file URI built from the path exactly as given.
        atSdk(24, () -> check.SendShare(image.getPath(), "hello"));
        assertEquals("content", ((Uri) sharedIntent().getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        atSdk(23, () -> check.SendShare("/sdcard/shot.jpg", "hello"));
        assertEquals(Uri.parse("file:///sdcard/shot.jpg"), sharedIntent().getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test(expected = IllegalArgumentException.class)
    public void shareOfFileOutsideProviderRootThrows() {
        // A cache-directory file lies outside the roots in the provider paths, so
        // FileProvider.getUriForFile rejects it with IllegalArgumentException.
        check.SendShare(new File(activity.getCacheDir(), "shot.jpg").getPath(), "hello");
    }

    @Test
    public void providerPathsIdNamesBuiltResource() {
        // Confirms that the R class imported from com.ralnovio.lily points at the built
        // provider_paths XML resource.
        assertEquals("provider_paths", activity.getResources().getResourceEntryName(R.xml.provider_paths));
    }
}
