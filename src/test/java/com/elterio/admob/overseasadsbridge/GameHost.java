package com.elterio.admob.overseasadsbridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.RuntimeEnvironment;

import com.elterio.admob.overseasadsbridge.Activity.IUnityPlayerInterface;
import com.elterio.admob.overseasadsbridge.Activity.Unity6PlayerActivity;
import com.elterio.admob.overseasadsbridge.Interface.SdkInitCallBack;
import com.ixtavio.overseas.ad.strategy.api.response.ChannelAppInfoData;

import com.ixtavio.overseas.ad.strategy.api.StrategyUtils;

import adserver.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The host: starts the program as Android would (under Robolectric) and runs a short example game
 * script that makes the bridge calls the game's C# scripts make and plays the player's taps.
 * Run through ./start with the commands on the command line (README).
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {
    /** The device property that holds the phone's region (Utils.getRegion reads it). */
    static final String REGION_PROPERTY = "persist.sys.oplus.region";
    private Activity activity;

    @Test
    public void run() throws IOException {
        String[] args = System.getProperty("game.args", "").trim().split("\\s+");
        ShadowSystemProperties.override(REGION_PROPERTY, "ID");
        File adData = AdServer.DEFAULT_DATA;
        for (String arg : args) {
            if (arg.startsWith("--ad-data=")) {
                adData = new File(arg.substring("--ad-data=".length()));
            }
        }
        AdServer adServer = AdServer.start(adData);
        System.setProperty(StrategyUtils.STRATEGY_URL_PROPERTY, adServer.strategyUrl());
        print("ad server at " + adServer.url() + " serving " + adData);
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activity = Robolectric.buildActivity(Unity6PlayerActivity.class, launch).setup().get();
        print("started " + activity.getClass().getSimpleName() + ", content " + describe(frame()));
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("--ad-data=")) {
                continue;
            }
            if (args[i].startsWith("--region=")) {
                ShadowSystemProperties.override(REGION_PROPERTY, args[i].substring("--region=".length()));
                continue;
            }
            switch (args[i]) {
                case "overlay":
                    overlay();
                    break;
                case "init":
                    init(args[++i]);
                    break;
                case "inspector":
                    inspector();
                    break;
                case "":
                    break;
                default:
                    print("unknown command " + args[i]);
            }
        }
    }

    private void overlay() {
        IUnityPlayerInterface player = (IUnityPlayerInterface) activity;
        TextView banner = label("banner");
        TextView badge = label("badge");
        player.AddViewByExternal(banner);
        player.AddViewByExternal(badge, new FrameLayout.LayoutParams(120, 60));
        idle();
        print("after AddViewByExternal: " + describe(frame()));
        player.RemoveViewByExternal(banner);
        player.RemoveViewByExternal(badge);
        idle();
        print("after RemoveViewByExternal: " + describe(frame()));
    }

    private void init(String appId) {
        CountDownLatch complete = new CountDownLatch(1);
        OverSeasAdsManager.SetCallback(new SdkInitCallBack() {
            @Override
            public void onStrategyInitComplete() {
                print("onStrategyInitComplete");
            }

            @Override
            public void onMixAdInitComplete() {
                print("onMixAdInitComplete");
            }

            @Override
            public void onChannelInitComplete(int channel, ChannelAppInfoData channelAppInfo) {
                print("onChannelInitComplete " + channel + " " + channelAppInfo);
            }

            @Override
            public void onInitComplete() {
                print("onInitComplete");
                complete.countDown();
            }
        });
        OverSeasAdsManager.InitSdkByActivity(activity, appId, "none", "none");
        if (!await(complete, 30)) {
            print("no onInitComplete within 30 s");
        }
    }

    private void inspector() {
        OverSeasAdsManager.OpenDebugPlane(activity);
        idle();
        Activity screen = launchNext();
        print("inspector open: " + screen.getClass().getName());
        tapClose(screen);
        print("inspector closed: " + (screen.isFinishing() ? "yes" : "no"));
    }

    /** Launches the activity the app started last, as Android would (Robolectric only records it). */
    private Activity launchNext() {
        Intent next = shadowOf(activity.getApplication()).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        try {
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the screen's "Close" button, as a player would. */
    private static void tapClose(Activity screen) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, "Close", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
    }

    /** Waits for the latch, running the main looper meanwhile. */
    static boolean await(CountDownLatch latch, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        try {
            while (!latch.await(10, TimeUnit.MILLISECONDS)) {
                if (System.currentTimeMillis() > end) {
                    return false;
                }
                idle();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
        idle();
        return true;
    }

    private TextView label(String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        return view;
    }

    private FrameLayout frame() {
        return ((Unity6PlayerActivity) activity).getUnityPlayerConnection().getFrameLayout();
    }

    static String describe(ViewGroup group) {
        List<String> children = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            String name = child instanceof TextView ? "\"" + ((TextView) child).getText() + "\"" : child.getClass().getSimpleName();
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            children.add(name + " " + lp.width + "x" + lp.height);
        }
        return group.getClass().getSimpleName() + " holding " + children;
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    static void print(String line) {
        System.out.println("[game] " + line);
    }
}
