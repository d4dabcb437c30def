// Stand-in for the Unity player (com.unity3d.player), which only the Unity engine ships.
package com.unity3d.player;

/** A permission request from the engine; the host only hands it back to the player. */
public class PermissionRequest {
}
