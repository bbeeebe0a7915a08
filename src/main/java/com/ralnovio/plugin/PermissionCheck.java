/*
 * Connects Unity to Android's storage permission and image sharing. CheckWriteExternalStorage maps
 * its flag to a callback: 0 gives CallbackPicture, 1 gives CallbackMoive, and any other value
 * gives CallbackShare. Once write access is held, it sends that callback with "1" to the Unity
 * object named PermissionCheck. If access is missing, it stores the flag in sPendingFlag and asks
 * for access, and MainActivity reruns the check after a grant. SendShare opens a chooser that
 * shares one JPEG along with text.
 */
package com.ralnovio.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class PermissionCheck {
    private Activity mActivity;
    /**
     * This field is static because MainActivity answers with a new instance, so the flag must
     * outlive the one that asked. A second request made before the answer arrives overwrites it.
     */
    static int sPendingFlag; // flag of the request that MainActivity's permission handler answers

    public PermissionCheck(Activity UnityActivity){
        mActivity = UnityActivity; //유니티 액티비티 받아서 변수에 저장
    }

    public void CheckWriteExternalStorage(int iFlag) {
        // Below API 23 the permission is granted at install, so the callback goes out at once.
        if (Build.VERSION.SDK_INT >= 23)
        {
            int permissionCheck = mActivity.getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                if (iFlag == 0) {
                    UnityPlayer.UnitySendMessage("PermissionCheck", "CallbackPicture", "1");
                } else if (iFlag == 1) {
                    UnityPlayer.UnitySendMessage("PermissionCheck", "CallbackMoive", "1");
                } else {
                    UnityPlayer.UnitySendMessage("PermissionCheck", "CallbackShare", "1");
                }
            } else {
                // No callback is sent here. The result reaches MainActivity's permission handler
                // with request code 1, which sends it once the user grants.
                sPendingFlag = iFlag;
                // The request code 1 must match the one MainActivity checks.
                ActivityCompat.requestPermissions(mActivity, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
        else
        {
            if (iFlag == 0) {
                UnityPlayer.UnitySendMessage("PermissionCheck", "CallbackPicture", "1");
            } else if (iFlag == 1) {
                UnityPlayer.UnitySendMessage("PermissionCheck", "CallbackMoive", "1");
            } else {
                UnityPlayer.UnitySendMessage("PermissionCheck", "CallbackShare", "1");
            }
        }
    }

    //Uri 변환 공유빌드
    public void SendShare(String sImagePath, String sText)
    {
        Intent i;
        Uri uri;

        if(Build.VERSION.SDK_INT >= 24)
        {
            File file = new File(sImagePath);
            // getUriForFile throws IllegalArgumentException if the file lies outside the
            // provider's configured paths.
            uri = FileProvider.getUriForFile(mActivity, "com.ralnovio.lilystory.provider", file);
            i = new Intent(Intent.ACTION_SEND);
            i.setType("image/jpeg");
            i.putExtra(Intent.EXTRA_STREAM, uri);
            i.putExtra(Intent.EXTRA_TEXT, sText);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mActivity.startActivity(Intent.createChooser(i, "Share"));
        }
        else
        {
            i = new Intent(Intent.ACTION_SEND);
            i.setType("image/jpeg");
            uri = Uri.parse("file://" + sImagePath);
            i.putExtra(Intent.EXTRA_STREAM, uri);
            i.putExtra(Intent.EXTRA_TEXT, sText);
            mActivity.startActivity(Intent.createChooser(i, "Share"));
        }
    }
}
