/*
 * Walks the flow a Unity game would drive and prints each step. It launches MainActivity, asks
 * PermissionCheck for storage permission with a flag taken from a system property, then acts as
 * the user granting it. Next it writes a small file under external Pictures and shares it, showing
 * the chooser and send intents. Log output is streamed to stdout, so the stub's UnitySendMessage
 * lines appear between the printed steps.
 */
package com.ralnovio.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The start: launches the app as the launcher does and plays the part of the game's Unity scripts.
 * Run: mvn -q test -Dtest=UnityHostExample -Dflag=1 -Dimage=beach.jpg -Dtext="Sunset at the beach"
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() throws Exception {
        // The flag defaults to 0; a non-numeric value stops the run with NumberFormatException.
        int flag = Integer.parseInt(System.getProperty("flag", "0"));
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        System.out.println("Launched " + activity.getComponentName().flattenToShortString());

        // This is set before PermissionCheck is used so that callbacks logged by the stub are
        // printed as they happen.
        ShadowLog.stream = System.out;
        PermissionCheck check = new PermissionCheck(activity);
        check.CheckWriteExternalStorage(flag);
        // This relies on a freshly launched activity where the permission is not yet held, so a
        // request has been recorded.
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        System.out.println("Permission request: " + Arrays.toString(request.requestedPermissions)
                + " code " + request.requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        System.out.println("User granted WRITE_EXTERNAL_STORAGE");
        // The recorded code and permissions are handed back as the system would after the dialog,
        // which triggers the Unity callback for this flag.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});

        File image = new File(new File(Environment.getExternalStorageDirectory(), "Pictures"),
                System.getProperty("image", "shot.jpg"));
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        // The image name defaults to shot.jpg and the text to "Share".
        check.SendShare(image.getPath(), System.getProperty("text", "Share"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The flags are printed in hex so the read-URI grant bit can be seen.
        System.out.println("Chooser \"" + chooser.getStringExtra(Intent.EXTRA_TITLE) + "\": " + send.getAction()
                + " type " + send.getType() + " stream " + send.getParcelableExtra(Intent.EXTRA_STREAM)
                + " text \"" + send.getStringExtra(Intent.EXTRA_TEXT) + "\" flags 0x" + Integer.toHexString(send.getFlags()));
    }
}
