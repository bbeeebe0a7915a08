package com.ralnovio.plugin;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * Unity entry activity. It adds nothing to UnityPlayerActivity's startup.
 */
public class MainActivity extends UnityPlayerActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
