// Stand-in for the Unity player (com.unity3d.player), which only the Unity engine ships.
// It renders nothing: it hands out a real FrameLayout for the host's content and accepts the
// host's lifecycle, input, memory, focus, configuration and permission calls.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayerForActivityOrService {
    public enum MemoryUsage { Critical, High, Medium }

    private final FrameLayout frameLayout;
    /** Every call the host made, in order, such as "onResume" or "injectEvent". */
    public final List<String> calls = new ArrayList<>();

    /**
     * The events are never called in this stub; the Unity player reports unload and quit through
     * them.
     */
    public UnityPlayerForActivityOrService(Context context, IUnityPlayerLifecycleEvents events) {
        UnityPlayer.currentContext = context;
        if (context instanceof Activity) UnityPlayer.currentActivity = (Activity) context;
        frameLayout = new FrameLayout(context);
        frameLayout.setFocusable(true);
        frameLayout.setFocusableInTouchMode(true);
    }

    public FrameLayout getFrameLayout() {
        return frameLayout;
    }

    public void newIntent(Intent intent) {
        calls.add("newIntent");
    }

    public void destroy() {
        calls.add("destroy");
    }

    public void onStart() {
        calls.add("onStart");
    }

    public void onStop() {
        calls.add("onStop");
    }

    public void onPause() {
        calls.add("onPause");
    }

    public void onResume() {
        calls.add("onResume");
    }

    public void onTrimMemory(MemoryUsage usage) {
        calls.add("onTrimMemory " + usage);
    }

    public void configurationChanged(Configuration config) {
        calls.add("configurationChanged");
    }

    public void windowFocusChanged(boolean hasFocus) {
        calls.add("windowFocusChanged " + hasFocus);
    }

    public boolean injectEvent(InputEvent event) {
        calls.add("injectEvent");
        return true;
    }

    public void addPermissionRequest(PermissionRequest request) {
        calls.add("addPermissionRequest");
    }

    public void permissionResponse(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        calls.add("permissionResponse " + requestCode);
    }
}
