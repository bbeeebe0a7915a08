// Stand-in for Unity's player activity, which the Unity engine supplies in a real build.
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty subclass of Activity; Unity's player setup and view never exist here.
 */
public class UnityPlayerActivity extends Activity {
}
