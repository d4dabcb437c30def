// Stand-in for the Unity player (com.unity3d.player), which only the Unity engine ships.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;

/** The statics the game's scripts and plug-ins read: the player's context and activity. */
public class UnityPlayer {
    public static Context currentContext;
    public static Activity currentActivity;
}
