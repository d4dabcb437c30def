// Stand-in for the Unity player (com.unity3d.player), which only the Unity engine ships.
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}
