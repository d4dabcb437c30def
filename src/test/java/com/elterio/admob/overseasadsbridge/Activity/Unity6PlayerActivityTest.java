/*
 * Robolectric tests of the launcher Unity6PlayerActivity against a recording player connection.
 * The first test drives the lifecycle, memory, key, focus and intent events and checks the exact
 * order in which the player's calls list records them. The second test checks that views added
 * from outside appear on the player's frame after the main looper runs, and leave it when removed.
 */
package com.elterio.admob.overseasadsbridge.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerForActivityOrService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Unity6PlayerActivityTest {

    /**
     * The launch intent must resolve to Unity6PlayerActivity before setup() drives create, start
     * and resume.
     */
    private ActivityController<Unity6PlayerActivity> launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Unity6PlayerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Unity6PlayerActivity.class, intent).setup();
    }

    @Test
    public void launcherShowsThePlayerFrameAndHandsItTheEvents() {
        ActivityController<Unity6PlayerActivity> controller = launch();
        Unity6PlayerActivity activity = controller.get();
        UnityPlayerForActivityOrService player = activity.getUnityPlayerConnection();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The player's frame must be the first child of the content view, and
        // UnityPlayer.currentActivity must point at this activity.
        assertSame(player.getFrameLayout(), content.getChildAt(0));
        assertSame(activity, UnityPlayer.currentActivity);

        // The two trim levels give just one recorded entry, "onTrimMemory High", in the expected
        // list below.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        // The back key reaches the player as a single "injectEvent" entry.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        controller.windowFocusChanged(false).newIntent(new Intent("again"));
        controller.pause().stop().destroy();

        // setup() adds "onStart" and "onResume" first; pause, stop and destroy close the list in
        // that order.
        assertEquals(Arrays.asList("onStart", "onResume", "onTrimMemory High", "injectEvent",
                "windowFocusChanged false", "newIntent", "onPause", "onStop", "destroy"), player.calls);
        // The new intent replaces the activity's intent, so its action is "again".
        assertEquals("again", activity.getIntent().getAction());
    }

    @Test
    public void viewsAddedByExternalCodeSitOnThePlayerFrameUntilRemoved() {
        Unity6PlayerActivity activity = launch().get();
        FrameLayout frame = activity.getUnityPlayerConnection().getFrameLayout();
        View plain = new View(activity);
        View sized = new View(activity);

        // The adds take effect only once the main looper is idled, so the frame is counted after
        // idleMainLooper.
        activity.AddViewByExternal(plain);
        activity.AddViewByExternal(sized, new FrameLayout.LayoutParams(120, 60));
        ShadowLooper.idleMainLooper();
        assertEquals(2, frame.getChildCount());
        // The sized view keeps its own LayoutParams, so the second child is 120 wide.
        assertEquals(120, frame.getChildAt(1).getLayoutParams().width);

        // Removal is also applied after the looper runs, leaving only the sized view at index 0.
        activity.RemoveViewByExternal(plain);
        ShadowLooper.idleMainLooper();
        assertEquals(1, frame.getChildCount());
        assertSame(sized, frame.getChildAt(0));
        assertTrue(frame.indexOfChild(plain) < 0);
    }
}
