/*
 * Runs the Unity player activity. When the storage request with code 1 is granted, it reruns
 * PermissionCheck's check with the saved flag, so the Unity callback that was held back gets sent.
 */
package com.ralnovio.plugin;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * Unity entry activity. It adds nothing to UnityPlayerActivity's startup; it answers PermissionCheck's
 * storage request.
 */
public class MainActivity extends UnityPlayerActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A denial, an empty result or any other request code sends nothing back to Unity.
		if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			new PermissionCheck(this).CheckWriteExternalStorage(PermissionCheck.sPendingFlag);
		}
	}
}
