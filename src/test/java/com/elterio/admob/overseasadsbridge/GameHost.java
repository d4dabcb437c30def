/*
 * Runs as one Robolectric test that reads a command script from the game.args system property. It
 * starts the local AdServer and a shown Unity6PlayerActivity, then executes the commands in order,
 * printing every step with a "[game]" prefix. Each format command resets the shared loads counter
 * through callback(), requests an ad and waits on loads or isReady, then plays the user's part
 * with playAd, find and tap. The static helpers are shared with the other tests. show makes a
 * built activity's window visible, and launchNext turns a recorded startActivity into a live
 * activity. await and waitFor keep the main looper running while a condition is awaited.
 */
package com.elterio.admob.overseasadsbridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.RuntimeEnvironment;

import com.elterio.admob.overseasadsbridge.Activity.IUnityPlayerInterface;
import com.elterio.admob.overseasadsbridge.Activity.Unity6PlayerActivity;
import com.elterio.admob.overseasadsbridge.Ads.AppOpenAd;
import com.elterio.admob.overseasadsbridge.Ads.InterstitialAd;
import com.elterio.admob.overseasadsbridge.Ads.RewardedAd;
import com.elterio.admob.overseasadsbridge.Ads.TemplateAds;
import com.elterio.admob.overseasadsbridge.Interface.AdsCallback;
import com.elterio.admob.overseasadsbridge.Interface.SdkInitCallBack;
import com.ixtavio.overseas.ad.strategy.api.response.ChannelAppInfoData;

import com.ixtavio.overseas.ad.strategy.api.StrategyUtils;

import adserver.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The host: starts the program as Android would (under Robolectric) and runs a short example game
 * script that makes the bridge calls the game's C# scripts make and plays the player's taps.
 * Run through ./start with the commands on the command line (README).
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {
    /** The device property that holds the phone's region (Utils.getRegion reads it). */
    static final String REGION_PROPERTY = "persist.sys.oplus.region";
    /**
     * Built in run; every command works on this one activity.
     */
    private ActivityController<Unity6PlayerActivity> player;
    private Activity activity;
    /** The onAdLoaded calls of the running format command. */
    private final AtomicInteger loads = new AtomicInteger();

    @Test
    public void run() throws IOException {
        // Splits on whitespace, so an empty property gives one empty string, which the "" case
        // skips. For example, "init 32741 interstitial inter-adserver" runs init and then
        // interstitial.
        String[] args = System.getProperty("game.args", "").trim().split("\\s+");
        // The default region, set before the activity starts; a --region= argument can change it
        // later in the script.
        ShadowSystemProperties.override(REGION_PROPERTY, "ID");
        File adData = AdServer.DEFAULT_DATA;
        // A first pass picks out only --ad-data=, because the server must run before the activity
        // exists; if the argument appears more than once, the last one wins.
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
        player = show(Robolectric.buildActivity(Unity6PlayerActivity.class, launch));
        activity = player.get();
        print("started " + activity.getClass().getSimpleName() + ", content " + describe(frame()));
        // The second pass runs the commands in order. A command that takes a value consumes the
        // next argument with ++i, so a trailing command with no value throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("--ad-data=")) {
                continue;
            }
            // Affects only the commands after it, for example a later init.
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
                case "interstitial":
                    interstitial(args[++i]);
                    break;
                case "rewarded":
                    rewarded(args[++i]);
                    break;
                case "appopen":
                    appOpen(args[++i]);
                    break;
                case "template":
                    template(args[++i]);
                    break;
                case "":
                    break;
                default:
                    print("unknown command " + args[i]);
            }
        }
    }

    /**
     * Adds a plain banner with default layout params and a 120x60 badge through the external-view
     * interface and prints the frame, then removes both and prints it again.
     */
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
        // A timeout is only printed, and the script goes on with the next command.
        if (!await(complete, 30)) {
            print("no onInitComplete within 30 s");
        }
    }

    /**
     * The debug plane opens as an activity: it is launched and its Close is tapped, and
     * isFinishing shows whether the tap closed it.
     */
    private void inspector() {
        OverSeasAdsManager.OpenDebugPlane(activity);
        idle();
        Activity screen = launchNext(activity).get();
        print("inspector open: " + screen.getClass().getName());
        tap(find(screen.getWindow().getDecorView(), "Close"));
        print("inspector closed: " + (screen.isFinishing() ? "yes" : "no"));
    }

    private void interstitial(String posId) {
        InterstitialAd ad = InterstitialAd.getInstance();
        ad.Init(activity);
        ad.SetCallback(callback("interstitial"));
        ad.reqInterstitialAd(posId);
        // loads was reset by callback(), so a count above zero is this command's first load.
        if (waitFor(() -> loads.get() > 0, 30, "onAdLoaded")) {
            print("isReady " + ad.isReady());
            ad.showInterstitialAd();
            playAd(activity);
            // Waits for the reload after the show, then runs the looper for two more seconds so
            // that late callbacks still get printed.
            waitFor(() -> loads.get() > 1, 30, "the reload");
            waitFor(() -> false, 2, null);
        }
    }

    private void rewarded(String posId) {
        RewardedAd ad = RewardedAd.getInstance();
        ad.Init(activity);
        ad.SetCallback(callback("rewarded"));
        ad.reqRewardAd(posId);
        // Readiness is awaited here, not the load count.
        if (waitFor(ad::isReady, 30, "isReady")) {
            ad.showRewardAd();
            playAd(activity);
            waitFor(() -> loads.get() > 1, 30, "the reload after the reward");
        }
    }

    /** Cold start, then twice to the background and back: the game calls resumeShowAppOpenAd on each return. */
    private void appOpen(String posId) {
        AppOpenAd ad = AppOpenAd.getInstance();
        ad.Init(activity);
        ad.SetCallback(callback("appopen"));
        ad.SetPosId(posId);
        ad.reqAppOpenAd();
        // With no ad loaded there is no cold-start screen to play, so the command stops.
        if (!waitFor(() -> loads.get() > 0, 30, "onAdLoaded")) {
            return;
        }
        // The cold-start ad is shown without any show call; playAd plays the screen it started.
        playAd(activity);
        print("back in the game: resumeShowAppOpenAd");
        ad.resumeShowAppOpenAd();
        // Two returns from the background; each waits up to 10 s for either a started ad screen or
        // a cached ad.
        for (int i = 0; i < 2; i++) {
            player.pause().stop();
            print("app in the background");
            player.restart().start().resume();
            print("app in front: resumeShowAppOpenAd (isReady " + ad.isReady() + ")");
            ad.resumeShowAppOpenAd();
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null || ad.isReady(), 10, "an ad from the cache");
        }
        // Plays the ad screen started on one of the returns; launchNext needs such a start to have
        // been recorded.
        playAd(activity);
    }

    private void template(String posId) {
        TemplateAds ad = TemplateAds.getInstance();
        ad.Init(activity);
        ad.SetCallback(callback("template"));
        ad.reqTemplateAd(posId);
        if (!waitFor(() -> loads.get() > 0, 30, "onAdLoaded")) {
            return;
        }
        print("player's frame: " + describe(frame()));
        // Copies the configuration and changes only the night bits: masking with
        // ~UI_MODE_NIGHT_MASK clears the old night value and keeps the type bits.
        Configuration night = new Configuration(activity.getResources().getConfiguration());
        night.uiMode = Configuration.UI_MODE_NIGHT_YES | (night.uiMode & ~Configuration.UI_MODE_NIGHT_MASK);
        // Both the activity and the ad receive the change.
        player.configurationChange(night);
        ad.onConfigurationChanged(night);
        print("night mode passed on through onConfigurationChanged");
        // One second of looper time, so the view can react before the close.
        waitFor(() -> false, 1, null);
        // The template view is the last child of the frame.
        tap(find(frame().getChildAt(frame().getChildCount() - 1), "Close"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        print("closed with the first feedback reason; player's frame: " + describe(frame()));
        waitFor(() -> loads.get() > 1, 30, "the reload");
        print("player's frame: " + describe(frame()));
    }

    /** The game's AdsCallback: prints each call. */
    private AdsCallback callback(String format) {
        // Because of this reset, each format command starts counting loads at zero.
        loads.set(0);
        return new AdsCallback() {
            public void onAdLoaded() {
                loads.incrementAndGet();
                print(format + " onAdLoaded");
            }

            public void onAdExpose() {
                print(format + " onAdExpose");
            }

            public void onAdClick() {
                print(format + " onAdClick");
            }

            public void onAdDismissed() {
                print(format + " onAdDismissed");
            }

            public void onAdClose() {
                print(format + " onAdClose");
            }

            public void onAdError(int code, String message) {
                print(format + " onAdError " + code + " " + message);
            }
        };
    }

    /**
     * Plays the player's part on the ad screen the app started: watches a video to its end, taps
     * "Close" (an own app-open ad: "Skip"), and the screen goes.
     */
    static void playAd(Activity game) {
        // Runs pending main-looper work, so the ad's startActivity is recorded before launchNext
        // reads it.
        idle();
        ActivityController<? extends Activity> screen = launchNext(game);
        View content = screen.get().getWindow().getDecorView();
        print("ad screen " + screen.get().getClass().getSimpleName());
        // With a null word, find returns the first VideoView, depth first, or null if there is
        // none.
        View video = find(content, null);
        if (video != null) {
            // Calls the listeners the ad set on the VideoView, as a playback to its end would,
            // passing a null media player.
            shadowOf((VideoView) video).getOnPreparedListener().onPrepared(null);
            shadowOf((VideoView) video).getOnCompletionListener().onCompletion(null);
            print("video watched to its end");
        }
        // Gives a second of looper time, so work posted after the video's end runs before the
        // close tap.
        waitFor(() -> false, 1, null);
        View close = find(content, "Close");
        // A Close button is preferred; Skip is looked for only when no Close is found.
        tap(close != null ? close : find(content, "Skip"));
        // Takes the ad screen through the end of its life, as leaving it would.
        screen.pause().stop().destroy();
        idle();
    }

    /** The view whose text or description holds the word, or with no word the first VideoView. */
    static View find(View root, String word) {
        // Only the first match is returned. With a word, the platform's search matches text or
        // content description that contains the word, ignoring case.
        ArrayList<View> found = new ArrayList<>();
        if (word != null) {
            root.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        } else if (root instanceof VideoView) {
            found.add(root);
        } else if (root instanceof ViewGroup) {
            // Stops at the first child subtree that holds a VideoView, so the search is depth
            // first, left to right.
            for (int i = 0; i < ((ViewGroup) root).getChildCount() && found.isEmpty(); i++) {
                View child = find(((ViewGroup) root).getChildAt(i), null);
                if (child != null) {
                    found.add(child);
                }
            }
        }
        return found.isEmpty() ? null : found.get(0);
    }

    /** A finger's tap: down and up on the view. */
    static void tap(View view) {
        // Both events share one down time, and the up event is stamped 50 ms later; both are at
        // (1,1) within the view.
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        // Lets click handlers posted to the main looper run.
        idle();
    }

    /** Launches the activity the app started last, as Android would (Robolectric only records it). */
    static ActivityController<? extends Activity> launchNext(Activity game) {
        // Checks activities started through the application first, then those started from the
        // game activity; each read removes the intent from its queue.
        Intent next = shadowOf(game.getApplication()).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(game).getNextStartedActivity();
        }
        try {
            // Builds the activity class named by the intent, passes it the intent and shows it as
            // a phone would.
            return show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets the screen up and shows its window, as a phone does (Robolectric leaves the window's app visibility off). */
    public static <T extends Activity> ActivityController<T> show(ActivityController<T> screen) {
        // setup takes the activity through create, start, post-create, resume and visible.
        screen.setup();
        // Calls the hidden dispatchAppVisibility on the decor view's parent by reflection, so the
        // window counts as visible to the app.
        ReflectionHelpers.callInstanceMethod(screen.get().getWindow().getDecorView().getParent(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        return screen;
    }

    /** Waits for the latch, running the main looper meanwhile. */
    static boolean await(CountDownLatch latch, int seconds) {
        // Checks the latch every 10 ms and runs the looper between checks; after the count-down,
        // one last idle runs whatever that work posted.
        long end = System.currentTimeMillis() + seconds * 1000L;
        try {
            while (!latch.await(10, TimeUnit.MILLISECONDS)) {
                if (System.currentTimeMillis() > end) {
                    return false;
                }
                idle();
            }
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set and reports the interrupt as a timeout.
            Thread.currentThread().interrupt();
            return false;
        }
        idle();
        return true;
    }

    /** Waits for the condition while the main looper's clock runs with the real one; prints a timeout of a named one. */
    static boolean waitFor(BooleanSupplier done, int seconds, String what) {
        // Each round advances the looper's clock by 10 ms and sleeps 10 ms of real time, so
        // delayed posts fire at about real time. As a result, waitFor(() -> false, n, null) is a
        // silent pause of n seconds.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                if (what != null) {
                    print("no " + what + " within " + seconds + " s");
                }
                return false;
            }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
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

    /**
     * Shows a TextView as its quoted text and any other view as its class name, followed by the
     * layout size and "at the bottom" for bottom gravity. MATCH_PARENT prints as -1 and
     * WRAP_CONTENT as -2, so the badge shows as "badge" 120x60.
     */
    static String describe(ViewGroup group) {
        List<String> children = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            String name = child instanceof TextView ? "\"" + ((TextView) child).getText() + "\"" : child.getClass().getSimpleName();
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            boolean bottom = lp instanceof FrameLayout.LayoutParams && ((FrameLayout.LayoutParams) lp).gravity == android.view.Gravity.BOTTOM;
            children.add(name + " " + lp.width + "x" + lp.height + (bottom ? " at the bottom" : ""));
        }
        return group.getClass().getSimpleName() + " holding " + children;
    }

    static void idle() {
        // Runs the main-looper work that is due now, without advancing the clock.
        ShadowLooper.idleMainLooper();
    }

    static void print(String line) {
        System.out.println("[game] " + line);
    }
}
