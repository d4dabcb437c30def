/*
 * Drives each ad format through the bridge as the game does and checks the AdsCallback events the
 * bridge reports, in order. setUp builds and shows a fresh Unity6PlayerActivity for every test,
 * but only the first test starts the local AdServer, points the strategy URL at it and runs SDK
 * init, because the server is static. Each test gets a format singleton from getInstance and binds
 * it to the new activity and the recording callback. It waits for loads while the main looper
 * runs, plays the user's part through the GameHost helpers and compares the recorded event list.
 */
package com.elterio.admob.overseasadsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.elterio.admob.overseasadsbridge.Activity.Unity6PlayerActivity;
import com.elterio.admob.overseasadsbridge.Ads.AppOpenAd;
import com.elterio.admob.overseasadsbridge.Ads.InterstitialAd;
import com.elterio.admob.overseasadsbridge.Ads.RewardedAd;
import com.elterio.admob.overseasadsbridge.Ads.TemplateAds;
import com.elterio.admob.overseasadsbridge.Interface.AdsCallback;
import com.elterio.admob.overseasadsbridge.Interface.SdkInitCallBack;
import com.ixtavio.overseas.ad.strategy.api.StrategyUtils;
import com.ixtavio.overseas.ad.strategy.api.response.ChannelAppInfoData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

/**
 * The four ad formats run the way the game runs them: the bridge's calls, the player's close on
 * the ad, the AdsCallback events in order and the bridge's reload; and a load that fails.
 */
@RunWith(RobolectricTestRunner.class)
public class AdFormatsTest {
    /**
     * Static so it survives across the test instances of this class; a non-null value is what
     * tells setUp that SDK init has already run.
     */
    private static AdServer server;

    private ActivityController<Unity6PlayerActivity> player;
    private Activity activity;
    /**
     * Callbacks add to this list while waitFor conditions and streams read it, which a
     * CopyOnWriteArrayList allows without a ConcurrentModificationException. Entries are plain
     * words such as "loaded" or "error 3", so whole sequences compare with List.of.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Records each AdsCallback call as one word; onAdError keeps only the code, so tests match
     * errors without their messages.
     */
    private final AdsCallback callback = new AdsCallback() {
        public void onAdClick() {
            events.add("click");
        }

        public void onAdError(int code, String message) {
            events.add("error " + code);
        }

        public void onAdDismissed() {
            events.add("dismissed");
        }

        public void onAdExpose() {
            events.add("expose");
        }

        public void onAdClose() {
            events.add("close");
        }

        public void onAdLoaded() {
            events.add("loaded");
        }
    };

    @Before
    public void setUp() throws Exception {
        // The region is set before the activity is built and before init, because init reads it
        // from this property; an empty value stops init, as OverSeasAdsManagerTest shows.
        ShadowSystemProperties.override(GameHost.REGION_PROPERTY, "ID");
        player = GameHost.show(Robolectric.buildActivity(Unity6PlayerActivity.class));
        activity = player.get();
        // Only the first test goes past this point; later tests reuse the initialised SDK with
        // their own new activity.
        if (server != null) {
            return;
        }
        server = AdServer.start(AdServer.DEFAULT_DATA);
        // The strategy requests must reach the local server, so the URL property is set before
        // InitSdkByActivity.
        System.setProperty(StrategyUtils.STRATEGY_URL_PROPERTY, server.strategyUrl());
        CountDownLatch complete = new CountDownLatch(1);
        OverSeasAdsManager.SetCallback(new SdkInitCallBack() {
            public void onInitComplete() {
                complete.countDown();
            }

            public void onStrategyInitComplete() {
            }

            public void onChannelInitComplete(int channel, ChannelAppInfoData channelAppInfo) {
            }

            public void onMixAdInitComplete() {
            }
        });
        OverSeasAdsManager.InitSdkByActivity(activity, "32741", "none", "none");
        // GameHost.await runs the main looper while it waits, so init work posted there can
        // finish; a false after 30 s fails setUp.
        assertTrue(GameHost.await(complete, 30));
    }

    /**
     * Fails the test, with the whole event list in the message, when the condition does not hold
     * within 30 s.
     */
    private void waitFor(String what, BooleanSupplier done) {
        assertTrue("no " + what + ", events " + events, GameHost.waitFor(done, 30, null));
    }

    /**
     * The first load gives 1, and each reload adds one more.
     */
    private long loads() {
        return events.stream().filter("loaded"::equals).count();
    }

    /** The events after the first load, less the reloads, which run beside the show. */
    private List<String> shown() {
        // Assumes events.get(0) is the first load. For example, loaded, expose, loaded, close,
        // dismissed, loaded gives expose, close, dismissed, wherever the reloads fell.
        List<String> shown = new ArrayList<>(events.subList(1, events.size()));
        shown.removeIf("loaded"::equals);
        return shown;
    }

    @Test
    public void interstitialShowsAndReloadsOnExposeAndOnClose() {
        InterstitialAd ad = InterstitialAd.getInstance();
        ad.Init(activity);
        ad.SetCallback(callback);
        ad.reqInterstitialAd("inter-adserver");
        // Waits on isReady rather than on the event count, so the show starts only once the ad can
        // be shown.
        waitFor("load", ad::isReady);

        ad.showInterstitialAd();
        GameHost.playAd(activity);
        // Three loads: the first one, plus the reload on expose and the reload on close that the
        // test name describes.
        waitFor("the two reloads", () -> loads() == 3);
        assertEquals("loaded", events.get(0));
        assertEquals(List.of("expose", "close", "dismissed"), shown());
    }

    @Test
    public void interstitialIsNotReadyOnceItsAdIsShown() {
        InterstitialAd ad = InterstitialAd.getInstance();
        ad.Init(activity);
        ad.SetCallback(callback);
        ad.reqInterstitialAd("inter-applovin");
        waitFor("load", () -> loads() == 1);
        assertTrue(ad.isReady());

        ad.showInterstitialAd();
        // Readiness drops at the show call itself, before any ad screen is played.
        assertFalse(ad.isReady());
    }

    private RewardedAd loadRewarded(String posId) {
        RewardedAd ad = RewardedAd.getInstance();
        ad.Init(activity);
        ad.SetCallback(callback);
        ad.reqRewardAd(posId);
        // Only the load event is awaited; callers check isReady themselves where it matters.
        waitFor("load", () -> loads() == 1);
        return ad;
    }

    @Test
    public void rewardedGivesTheRewardAsCloseAndReloads() {
        RewardedAd ad = loadRewarded("reward-google");
        assertTrue(ad.isReady());

        ad.showRewardAd();
        GameHost.playAd(activity);
        // Rewarded reloads once, where the interstitial reloads twice.
        waitFor("the reload", () -> loads() == 2);
        assertEquals("loaded", events.get(0));
        assertEquals(List.of("expose", "close", "dismissed"), shown());
    }

    @Test
    public void rewardedClosedBeforeTheRewardReloadsWithoutAClose() {
        RewardedAd ad = loadRewarded("reward-adserver");

        ad.showRewardAd();
        GameHost.idle();
        // No video is finished here: the ad screen is launched and its Close is tapped straight
        // away, before the reward.
        ActivityController<? extends Activity> screen = GameHost.launchNext(activity);
        GameHost.tap(GameHost.find(screen.get().getWindow().getDecorView(), "Close"));
        screen.pause().stop().destroy();
        waitFor("the reload", () -> loads() == 2);
        // The player left before the reward, so no close may be reported, and no expose is
        // expected either.
        assertEquals(List.of("dismissed"), shown());
    }

    @Test
    public void appOpenShowsAtColdStartThenFromTheCacheOnReturn() {
        AppOpenAd ad = AppOpenAd.getInstance();
        ad.Init(activity);
        ad.SetCallback(callback);
        ad.SetPosId("open-pangle");
        ad.reqAppOpenAd();
        waitFor("load", () -> loads() == 1);
        // At cold start the loaded ad is shown without any show call, so an ad screen is already
        // waiting for playAd.
        GameHost.playAd(activity);
        // For app open, dismissed comes before close, unlike the interstitial and rewarded order.
        assertEquals(List.of("loaded", "expose", "dismissed", "close"), events);

        // Back in the game right after the cold-start ad: nothing is cached yet, so nothing is
        // shown.
        ad.resumeShowAppOpenAd();
        GameHost.idle();
        assertFalse(ad.isReady());
        // A round trip through the background as the game sees it; this resume starts filling the
        // cache, and the next line waits for it.
        player.pause().stop().restart().start().resume();
        ad.resumeShowAppOpenAd();
        waitFor("an ad in the cache", ad::isReady);
        // The second return finds the cached ad and shows it, which adds a second expose,
        // dismissed and close.
        player.pause().stop().restart().start().resume();
        ad.resumeShowAppOpenAd();
        GameHost.playAd(activity);
        assertEquals(List.of("loaded", "expose", "dismissed", "close", "expose", "dismissed", "close"), events);
        // Loads into the cache add no loaded event, as the list above shows, so readiness is the
        // only sign that the shown ad was replaced.
        waitFor("the reload into the cache", ad::isReady);
    }

    @Test
    public void templateSitsAtTheBottomAndComesBackAfterClose() {
        TemplateAds ad = TemplateAds.getInstance();
        ad.Init(activity);
        ad.SetCallback(callback);
        // An empty posId is sent before the real one; the final list below still expects only the
        // initial load and one reload.
        ad.reqTemplateAd("");
        ad.reqTemplateAd("template-adserver");
        waitFor("load", () -> loads() == 1);
        // The template view is taken as the last child added to the player's frame.
        FrameLayout frame = player.get().getUnityPlayerConnection().getFrameLayout();
        View view = frame.getChildAt(frame.getChildCount() - 1);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity);
        waitFor("the expose", () -> events.contains("expose"));

        GameHost.tap(GameHost.find(view, "Close"));
        // Tapping Close opens a feedback dialog, and picking its first item completes the close.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor("the reload", () -> loads() == 2);
        assertEquals(List.of("loaded", "expose", "close", "loaded"), events);
        // After the reload, a new view sits last in the frame and the old one is no longer in it
        // at all.
        assertFalse(view == frame.getChildAt(frame.getChildCount() - 1));
        assertEquals(-1, frame.indexOfChild(view));
    }

    @Test
    public void failedLoadIsRetriedAfterThreeSecondsAndNotToldToTheGame() {
        InterstitialAd ad = InterstitialAd.getInstance();
        ad.Init(activity);
        ad.SetCallback(callback);
        // A position whose load fails.
        ad.reqInterstitialAd("inter-adserver-empty");
        waitFor("the error", () -> loadErrors() == 1);
        // Advances the main looper's clock by 2900 ms; the retry must not have run yet.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertEquals(1, loadErrors());
        // These 100 ms reach 3000 ms, when the retried load is due.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        waitFor("the retry's error", () -> loadErrors() == 2);
        // Neither failed load reaches the game's callback: no error event and no other event.
        assertEquals(List.of(), events);
    }

    /**
     * Load failures are counted from the log under this tag, because they never reach the
     * AdsCallback; ShadowLog keeps the logs for the test.
     */
    private static long loadErrors() {
        return ShadowLog.getLogsForTag("InterstitialAdActivity").stream().filter(l -> l.msg.startsWith("onError")).count();
    }
}
