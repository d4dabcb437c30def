/*
 * Tests the third-party channel layer without a strategy server. setUp installs an
 * IAdStrategyDelegate that gives app info for each channel in CHANNELS and no placements, so each
 * load builds a one-channel placement by hand. Loads and SDK init run on a single worker thread
 * through offMain while the test thread keeps idling the main looper, where the SDK answers
 * arrive. Shown full-screen ads are closed by rebuilding the activity the SDK started and clicking
 * its Close view, and GameListener records what reaches the game.
 */
package com.ixtavio.overseas.ad.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;
import com.ixtavio.ad.overseas.base.utils.ContextHelper;
import com.ixtavio.overseas.ad.api.AdInitCallbacks;
import com.ixtavio.overseas.ad.api.IAdListener;
import com.ixtavio.overseas.ad.api.IAppOpenAd;
import com.ixtavio.overseas.ad.api.IErrorResult;
import com.ixtavio.overseas.ad.api.IBannerAd;
import com.ixtavio.overseas.ad.api.IInitCallback;
import com.ixtavio.overseas.ad.api.IInterstitialAd;
import com.ixtavio.overseas.ad.api.IMultipleAd;
import com.ixtavio.overseas.ad.api.IMultipleAdListener;
import com.ixtavio.overseas.ad.api.INativeAd;
import com.ixtavio.overseas.ad.api.IRewardCallback;
import com.ixtavio.overseas.ad.api.IRewardedAd;
import com.ixtavio.overseas.ad.api.pro.BaseChannelLoaderPro;
import com.ixtavio.overseas.ad.api.pro.context.ChannelReqContext;
import com.ixtavio.overseas.ad.api.pro.exception.ChannelException;
import com.ixtavio.overseas.ad.biz.strategy.proto.ChannelPlacement.PosStyle;
import com.ixtavio.overseas.ad.biz.strategy.proto.ChannelPlacement.PosType;
import com.ixtavio.overseas.ad.cmn.base.AppManager;
import com.ixtavio.overseas.ad.cmn.base.delegate.AdStrategyDelegate;
import com.ixtavio.overseas.ad.cmn.base.delegate.IAdStrategyDelegate;
import com.ixtavio.overseas.ad.entry.nv.api.params.ReqNativeAdParams;
import com.ixtavio.overseas.ad.strategy.api.response.ChannelAppInfoData;
import com.ixtavio.overseas.ad.strategy.api.response.ChannelPosInfoData;
import com.ixtavio.overseas.ad.strategy.api.response.PosIdInfoData;
import com.ixtavio.overseas.ad.third.api.ThirdAdManager;
import com.ixtavio.overseas.ad.third.api.ThirdAdParams;
import com.ixtavio.overseas.ad.third.api.pro.AdMobChannelLoader;
import com.ixtavio.overseas.ad.third.api.pro.AppLovinChannelLoader;
import com.ixtavio.overseas.ad.third.api.pro.FacebookChannelLoader;
import com.ixtavio.overseas.ad.third.api.pro.MyTargetChannelLoader;
import com.ixtavio.overseas.ad.third.api.pro.PangleChannelLoader;
import com.ixtavio.overseas.ad.third.api.pro.VungleChannelLoader;
import com.ixtavio.overseas.ad.third.interapi.ChannelLoaderManager;
import com.ixtavio.overseas.ad.third.interapi.loader.AppLovinLoader;
import com.vungle.ads.VungleError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The third-party channels: SDK init through ThirdAdManager, and loads through each channel's
 * loader, with the outside SDKs' stand-ins answering on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdChannelsTest {
    /**
     * Channels that get app info in setUp. The list is ascending so the sorted init reports can be
     * compared with it directly.
     */
    private static final List<Integer> CHANNELS = Arrays.asList(1, 2, 6, 7, 8, 9);
    /**
     * One thread shared by all tests, so tasks submitted through offMain never overlap.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ContextHelper.INSTANCE.init(app);
        AppManager.Companion.getInstance().setContext(app);
        final Map<Integer, ChannelAppInfoData> apps = new HashMap<>();
        for (int channel : CHANNELS) {
            ChannelAppInfoData data = new ChannelAppInfoData();
            data.channel = channel;
            data.appId = "app-" + channel;
            apps.put(channel, data);
        }
        // Replaces the strategy delegate before every test. getPosIdInfoData returns null for
        // every posId, so loaders here get their placement directly, and getAdSource labels
        // channel n as "channel-n".
        AdStrategyDelegate.INSTANCE.setDelegate(new IAdStrategyDelegate() {
            @Override
            public PosIdInfoData getPosIdInfoData(String posId) {
                return null;
            }

            @Override
            public Map<Integer, ChannelAppInfoData> getChannelAppInfoDataMap() {
                return apps;
            }

            @Override
            public String getAdSource(int channel) {
                return "channel-" + channel;
            }
        });
    }

    /** Runs task on a worker thread while the main looper answers the SDK calls it waits for. */
    private static <T> T offMain(Callable<T> task) throws Exception {
        // Polls with idle() instead of blocking on get(). A blocked test thread would stall the
        // main looper, and the worker waiting for its answers would never finish.
        Future<T> future = WORKER.submit(task);
        while (!future.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(2);
        }
        try {
            return future.get();
        } catch (ExecutionException e) {
            // Rethrows the task's own exception, e.g. ChannelException, so callers can catch it by
            // type.
            throw (Exception) e.getCause();
        }
    }

    /**
     * Builds a one-entry placement of channel, type and style and requests it from loader on the
     * worker. The posId has the form "pos-", then the channel, "-" and the type's string form; the
     * loading test compares this value with getPosId.
     */
    private static IMultipleAd load(BaseChannelLoaderPro<?, ?, ?> loader, int channel, PosType type, PosStyle style,
                                    String placementId) throws Exception {
        ChannelPosInfoData info = new ChannelPosInfoData();
        info.channel = channel;
        info.placementId = placementId;
        info.posType = type.value;
        info.posStyle = style.value;
        PosIdInfoData posIdInfo = new PosIdInfoData();
        posIdInfo.adPosId = "pos-" + channel + "-" + type;
        posIdInfo.channelPosInfoDataList = Collections.singletonList(info);
        ReqNativeAdParams params = new ReqNativeAdParams.Builder().build();
        params.posId = posIdInfo.adPosId;
        // Every request here shares the same request id.
        params.reqId = "req-1";
        return offMain(() -> loader.requestAd(new ChannelReqContext(posIdInfo, info, params, "tag")));
    }

    @Test
    public void sdkInitReportsEachStrategyChannelOnce() throws Exception {
        final List<Integer> reported = Collections.synchronizedList(new ArrayList<>());
        // One-element array so the anonymous callback can set it.
        final boolean[] complete = new boolean[1];
        // Registered before init so that it sees every channel report init makes.
        AdInitCallbacks.addCallback(new IInitCallback() {
            @Override
            public void onStrategyInitComplete() {
            }

            @Override
            public void onMixAdInitComplete() {
            }

            @Override
            public void onChannelInitComplete(int channel, ChannelAppInfoData data) {
                reported.add(channel);
            }

            @Override
            public void onInitComplete() {
                complete[0] = true;
            }
        });

        offMain(() -> {
            // No callback is passed; completion is observed through the one registered above.
            ThirdAdManager.getInstance().init(app, null);
            return null;
        });

        // Channels may report in any order, so the list is sorted before comparing. A duplicate
        // report would make it longer than CHANNELS and fail the check.
        List<Integer> sorted = new ArrayList<>(reported);
        Collections.sort(sorted);
        assertEquals(CHANNELS, sorted);
        assertTrue(complete[0]);
        for (int channel : CHANNELS) {
            // Init must also have registered a loader in ChannelLoaderManager for each channel.
            assertTrue("loader of " + channel, ChannelLoaderManager.getInstance().hasLoader(channel));
        }
    }

    @Test
    public void eachChannelLoadsAnAdOfThePlacementsKind() throws Exception {
        // Each row is loader, channel, placement type, style and the expected ad interface. Not
        // every channel is tried with every type; for example app-open is tried only for channels
        // 1 and 7.
        Object[][] cases = {
                {AdMobChannelLoader.INSTANCE, 1, PosType.INTERSTITIAL, PosStyle.FULL, IInterstitialAd.class},
                {AdMobChannelLoader.INSTANCE, 1, PosType.REWARDED, PosStyle.FULL, IRewardedAd.class},
                {AdMobChannelLoader.INSTANCE, 1, PosType.APP_OPEN, PosStyle.FULL, IAppOpenAd.class},
                {AdMobChannelLoader.INSTANCE, 1, PosType.BANNER, PosStyle.HORIZONTAL_SMALL, IBannerAd.class},
                {AdMobChannelLoader.INSTANCE, 1, PosType.NATIVE, PosStyle.HORIZONTAL_NATIVE_SMALL, INativeAd.class},
                {FacebookChannelLoader.INSTANCE, 2, PosType.INTERSTITIAL, PosStyle.FULL, IInterstitialAd.class},
                {FacebookChannelLoader.INSTANCE, 2, PosType.REWARDED, PosStyle.FULL, IRewardedAd.class},
                {FacebookChannelLoader.INSTANCE, 2, PosType.BANNER, PosStyle.HORIZONTAL_LARGE, IBannerAd.class},
                {FacebookChannelLoader.INSTANCE, 2, PosType.NATIVE, PosStyle.HORIZONTAL_NATIVE_LARGE, INativeAd.class},
                {VungleChannelLoader.INSTANCE, 6, PosType.INTERSTITIAL, PosStyle.FULL, IInterstitialAd.class},
                {VungleChannelLoader.INSTANCE, 6, PosType.REWARDED, PosStyle.FULL, IRewardedAd.class},
                {VungleChannelLoader.INSTANCE, 6, PosType.BANNER, PosStyle.HORIZONTAL_SMALL, IBannerAd.class},
                {VungleChannelLoader.INSTANCE, 6, PosType.NATIVE, PosStyle.HORIZONTAL_NATIVE_SMALL, INativeAd.class},
                {PangleChannelLoader.INSTANCE, 7, PosType.APP_OPEN, PosStyle.FULL, IAppOpenAd.class},
                {MyTargetChannelLoader.INSTANCE, 8, PosType.BANNER, PosStyle.HORIZONTAL_SMALL, IBannerAd.class},
                {MyTargetChannelLoader.INSTANCE, 8, PosType.NATIVE, PosStyle.HORIZONTAL_NATIVE_SMALL, INativeAd.class},
                {MyTargetChannelLoader.INSTANCE, 8, PosType.REWARDED, PosStyle.FULL, IRewardedAd.class},
                {AppLovinChannelLoader.INSTANCE, 9, PosType.INTERSTITIAL, PosStyle.FULL, IInterstitialAd.class},
                {AppLovinChannelLoader.INSTANCE, 9, PosType.REWARDED, PosStyle.FULL, IRewardedAd.class},
                {AppLovinChannelLoader.INSTANCE, 9, PosType.BANNER, PosStyle.HORIZONTAL_LARGE, IBannerAd.class},
                {AppLovinChannelLoader.INSTANCE, 9, PosType.NATIVE, PosStyle.HORIZONTAL_NATIVE_SMALL, INativeAd.class},
        };
        for (Object[] c : cases) {
            int channel = (Integer) c[1];
            // Label of channel, type and style, used in every assertion message of the row.
            String name = channel + " " + c[2] + "/" + c[3];
            // The same placement id "1001" is used for every row.
            IMultipleAd ad = load((BaseChannelLoaderPro<?, ?, ?>) c[0], channel, (PosType) c[2], (PosStyle) c[3], "1001");
            assertTrue(name + " gave " + ad.getClass(), ((Class<?>) c[4]).isInstance(ad));
            assertEquals(name, channel, ad.getChannel());
            assertEquals(name, "pos-" + channel + "-" + c[2], ad.getPosId());
            assertTrue(name, ad.isAdValid());
        }
    }

    @Test
    public void placementTheSdkRefusesGivesTheSdksError() throws Exception {
        // An empty placement id makes the SDK refuse the load. Each row pairs a loader with the
        // SDK's no-fill code, which the loader must pass on as the raw code.
        Object[][] cases = {
                {VungleChannelLoader.INSTANCE, 6, VungleError.NO_FILL},
                {AppLovinChannelLoader.INSTANCE, 9, MaxError.NO_FILL},
        };
        for (Object[] c : cases) {
            try {
                // offMain rethrows the ChannelException raised on the worker; it is caught per row
                // so the loop goes on to the next case.
                load((BaseChannelLoaderPro<?, ?, ?>) c[0], (Integer) c[1], PosType.INTERSTITIAL, PosStyle.FULL, "");
                fail("channel " + c[1] + " gave an ad for an empty placement id");
            } catch (ChannelException e) {
                assertEquals("channel " + c[1], c[2], e.getRawCode());
            }
        }
    }

    /** Records what reaches the game's listener and reward callback. */
    private static class GameListener implements IAdListener, IRewardCallback {
        /**
         * Keeps the calls in arrival order, with the reward-callback results in the same list as
         * the listener events.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void onAdExpose() {
            events.add("expose");
        }

        @Override
        public void onAdClick() {
            events.add("click");
        }

        @Override
        public void onAdDismissed() {
            events.add("dismissed");
        }

        @Override
        public void onAdClose() {
            events.add("close");
        }

        @Override
        public void onAdError(int code, String msg) {
            events.add("error " + code);
        }

        @Override
        public void onReward() {
            events.add("reward");
        }

        @Override
        public void onFailed(String msg) {
            // Keeps the failure message after the word "failed".
            events.add("failed " + msg);
        }
    }

    /** Closes the full-screen ad the SDK stand-in opened, as the player's tap on "Close" does. */
    private void closeShownAd(Class<? extends Activity> screen) {
        // Idles first so the SDK's pending start of its activity happens, then takes the next
        // intent started on the application, because the shows pass no activity. Matching in
        // findViewsWithText is by contained text, ignoring case. The final idle delivers the close
        // callbacks before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ArrayList<View> close = new ArrayList<>();
        Robolectric.buildActivity(screen, intent).setup().get().getWindow().getDecorView()
                .findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_TEXT);
        close.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shownAdsHandTheGameTheRewardAndTheClose() throws Exception {
        IRewardedAd rewarded = (IRewardedAd) load(VungleChannelLoader.INSTANCE, 6, PosType.REWARDED, PosStyle.FULL, "1001");
        GameListener game = new GameListener();
        rewarded.registerAdListener(game);
        // Shown with no activity, so the SDK starts its screen from the application context.
        rewarded.show(null, game);
        closeShownAd(com.vungle.ads.internal.ui.AdActivity.class);
        // For the rewarded ad the reward comes between expose and close, and dismissed comes last.
        assertEquals(Arrays.asList("expose", "reward", "close", "dismissed"), game.events);

        IInterstitialAd interstitial = (IInterstitialAd) load(AppLovinChannelLoader.INSTANCE, 9, PosType.INTERSTITIAL, PosStyle.FULL, "1001");
        GameListener game2 = new GameListener();
        interstitial.registerAdListener(game2);
        interstitial.show(null);
        closeShownAd(com.applovin.sdk.FullscreenAdActivity.class);
        // This interstitial reports only expose and close, with no dismissed.
        assertEquals(Arrays.asList("expose", "close"), game2.events);
    }


    /** A newer AppLovin rewarded request of placementId, made on the main thread as the SDK's callbacks are. */
    private List<String> requestAppLovinRewarded(String placementId) {
        // Calls AppLovinLoader directly on the test thread, not through offMain, with a new loader
        // over the shared SDK instance. It returns the list its listener fills, which holds
        // "loaded" or "error" plus a code only after the main looper has run the SDK's answer.
        ChannelPosInfoData info = new ChannelPosInfoData();
        info.channel = 9;
        info.placementId = placementId;
        info.posType = PosType.REWARDED.value;
        info.posStyle = PosStyle.FULL.value;
        final List<String> events = new ArrayList<>();
        new AppLovinLoader(app, AppLovinSdk.getInstance(app)).loadAd(app, new ThirdAdParams.Builder().setPosId("pos-9-newer").build(),
                info, new IMultipleAdListener() {
                    @Override
                    public void onSuccess(IMultipleAd multipleAd) {
                        events.add("loaded");
                    }

                    @Override
                    public void onError(IErrorResult errorResult) {
                        events.add("error " + errorResult.getErrCode());
                    }
                });
        return events;
    }

    @Test
    public void appLovinRewardedShownOrClosedWhileANewerRequestOfItsPlacementLoads() throws Exception {
        // The SDK has one rewarded object per placement: a newer request takes its callbacks over
        // before its own load has answered.
        ((IRewardedAd) load(AppLovinChannelLoader.INSTANCE, 9, PosType.REWARDED, PosStyle.FULL, "2001")).show(null, new GameListener());
        // Placement 2001 is still showing its first ad when the newer request for the same
        // placement starts. Its full-screen activity is built only afterwards.
        List<String> newer = requestAppLovinRewarded("2001");
        // The intent comes from the application because show was given no activity.
        Robolectric.buildActivity(com.applovin.sdk.FullscreenAdActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // The newer request gets exactly one answer, and it is a success.
        assertEquals(Collections.singletonList("loaded"), newer);

        ((IRewardedAd) load(AppLovinChannelLoader.INSTANCE, 9, PosType.REWARDED, PosStyle.FULL, "2002")).show(null, new GameListener());
        // For placement 2002 the steps are reordered: the Close view is found first, then the
        // newer request starts, then the shown ad is closed while that request is still pending.
        ArrayList<View> close = new ArrayList<>();
        Robolectric.buildActivity(com.applovin.sdk.FullscreenAdActivity.class, shadowOf(app).getNextStartedActivity()).setup().get()
                .getWindow().getDecorView().findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_TEXT);
        newer = requestAppLovinRewarded("2002");
        close.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the older ad must not keep the newer request from reporting its own load.
        assertEquals(Collections.singletonList("loaded"), newer);
    }
}
