/*
 * Hosts a Unity player inside a plain Activity. onCreate builds a UnityPlayerForActivityOrService
 * and makes its frame layout the content view. Lifecycle, configuration, focus, memory, permission
 * and input callbacks are then forwarded to that player. The mUnityPlayer field is shared by every
 * method and is only set in onCreate, so the forwarding methods rely on onCreate having run first.
 * Other code puts views over the game through the IUnityPlayerInterface methods, which post each
 * change to the UI thread.
 */
package com.elterio.admob.overseasadsbridge.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.unity3d.player.IUnityPermissionRequestSupport;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.IUnityPlayerSupport;
import com.unity3d.player.PermissionRequest;
import com.unity3d.player.UnityPlayerForActivityOrService;

public class Unity6PlayerActivity extends Activity implements IUnityPlayerLifecycleEvents, IUnityPermissionRequestSupport, IUnityPlayerSupport, IUnityPlayerInterface {
    protected UnityPlayerForActivityOrService mUnityPlayer;

    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes before
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The "unity" extra passes through updateUnityCommandLineArguments and is written back
        // into the intent before the player is built, so a subclass can override that hook to
        // change what the player receives.
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra(
                "unity"));
        getIntent().putExtra("unity", cmdLine);
        mUnityPlayer = new UnityPlayerForActivityOrService(this, this);
        setContentView(mUnityPlayer.getFrameLayout());
        // Gives the player's layout focus so key input is directed to it from the start.
        mUnityPlayer.getFrameLayout().requestFocus();
    }

    public UnityPlayerForActivityOrService getUnityPlayerConnection() {
        return mUnityPlayer;
    }

    /**
     * When the player unloads, the task is sent to the background instead of finishing the
     * activity.
     */
    public void onUnityPlayerUnloaded() {
        moveTaskToBack(true);
    }

    public void onUnityPlayerQuitted() {
    }

    protected void onNewIntent(Intent intent) {
        // setIntent runs first so later getIntent calls return the new intent, not the launch one.
        setIntent(intent);
        mUnityPlayer.newIntent(intent);
    }

    protected String updateUnityCommandLineArguments(String cmdLine) {
        // Hook for subclasses; here it returns the arguments unchanged, and null stays null.
        return cmdLine;
    }

    protected void onDestroy() {
        // The player is destroyed before the activity's own teardown.
        mUnityPlayer.destroy();
        super.onDestroy();
    }

    protected void onStop() {
        super.onStop();
        mUnityPlayer.onStop();
    }

    protected void onStart() {
        super.onStart();
        mUnityPlayer.onStart();
    }


    @Override
    public void AddViewByExternal(View view, FrameLayout.LayoutParams layoutParams) {
        // runOnUiThread lets callers on any thread add views: it runs at once on the UI thread,
        // otherwise it posts.
        runOnUiThread(new Runnable() {
            public void run() {
                mUnityPlayer.getFrameLayout().addView(view, layoutParams);
            }

        });
    }

    @Override
    public void AddViewByExternal(View view) {
        runOnUiThread(new Runnable() {
            public void run() {
                mUnityPlayer.getFrameLayout().addView(view);
            }

        });
    }

    @Override
    public void RemoveViewByExternal(View view) {
        runOnUiThread(new Runnable() {
            public void run() {
                mUnityPlayer.getFrameLayout().removeView(view);
            }

        });
    }

    protected void onPause() {
        super.onPause();
        mUnityPlayer.onPause();
    }

    protected void onResume() {
        super.onResume();
        mUnityPlayer.onResume();
    }

    /**
     * A low-memory signal is treated as the critical level.
     */
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.onTrimMemory(UnityPlayerForActivityOrService.MemoryUsage.Critical);
    }

    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the three RUNNING_ levels are mapped: CRITICAL to Critical, LOW to High, MODERATE
        // to Medium. Any other level, such as TRIM_MEMORY_UI_HIDDEN, reaches no player call.
        switch (level) {
            case TRIM_MEMORY_RUNNING_CRITICAL:
                mUnityPlayer.onTrimMemory(UnityPlayerForActivityOrService.MemoryUsage.Critical);
                break;

            case TRIM_MEMORY_RUNNING_LOW:
                mUnityPlayer.onTrimMemory(UnityPlayerForActivityOrService.MemoryUsage.High);
                break;

            case TRIM_MEMORY_RUNNING_MODERATE:
                mUnityPlayer.onTrimMemory(UnityPlayerForActivityOrService.MemoryUsage.Medium);
                break;
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_MULTIPLE events go straight to the player. All other key events take the default
        // path, which leads to onKeyDown and onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    public void requestPermissions(PermissionRequest request) {
        // Requests from the player are queued on the player. The answers come back through
        // onRequestPermissionsResult together with this activity.
        mUnityPlayer.addPermissionRequest(request);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mUnityPlayer.permissionResponse(this, requestCode, permissions, grantResults);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The super result is ignored; whether the event counts as handled is decided by the
        // player's injectEvent.
        super.onKeyUp(keyCode, event);
        return mUnityPlayer.injectEvent(event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        return mUnityPlayer.injectEvent(event);
    }

    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return mUnityPlayer.injectEvent(event);
    }

    public boolean onGenericMotionEvent(MotionEvent event) {
        super.onGenericMotionEvent(event);
        return mUnityPlayer.injectEvent(event);
    }
}
