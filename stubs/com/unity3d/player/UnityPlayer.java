// Stand-in for Unity's player, which the Unity engine supplies in a real build. It logs what the
// named game object's method would receive.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    /**
     * Only logs at info level under tag "Unity" in this fixed format, unlike Unity, which delivers
     * the message to the game object.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", "UnitySendMessage " + gameObject + "." + methodName + "(\"" + message + "\")");
    }
}
