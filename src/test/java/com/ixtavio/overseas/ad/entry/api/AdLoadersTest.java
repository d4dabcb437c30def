/*
 * Exercises InterstitialAdLoader as an app would. The SDK is initialised once through
 * AdLoaderManager against the local AdServer's strategy. Each test then loads placements and waits
 * for one more answer on the listener. Loaded ads and errors go to per-instance lists, and load
 * compares their combined size before and after each call. waitFor moves the main looper on, so
 * both the callbacks, which must arrive on the main thread, and the SDK's delayed checks get to
 * run.
 */
package com.ixtavio.overseas.ad.entry.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.ixtavio.overseas.ad.api.AdLoaderManager;
import com.ixtavio.overseas.ad.api.AdRequestType;
import com.ixtavio.overseas.ad.api.IErrorResult;
import com.ixtavio.overseas.ad.api.IInitCallback;
import com.ixtavio.overseas.ad.api.IInterstitialAd;
import com.ixtavio.overseas.ad.api.IInterstitialAdListener;
import com.ixtavio.overseas.ad.api.IMultipleAd;
import com.ixtavio.overseas.ad.api.params.InitParams;
import com.ixtavio.overseas.ad.entry.nv.api.params.ReqNativeAdParams;
import com.ixtavio.overseas.ad.strategy.api.StrategyUtils;
import com.ixtavio.overseas.ad.strategy.api.response.ChannelAppInfoData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

/**
 * Requests from the entry loaders through the strategy's channels, the ad pool and the reports,
 * against the ad-server stand-in and the outside SDKs' stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLoadersTest {
    /**
     * Static, and together with the early return in setUp this makes the server start and SDK init
     * happen once for the whole class.
     */
    private static AdServer server;

    private Application app;
    /**
     * Copy-on-write lists because callbacks add to them while load polls their sizes.
     */
    private final List<IInterstitialAd> loaded = new CopyOnWriteArrayList<>();
    private final List<IErrorResult> errors = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Overridden on every test, before the once-only init below, with the same value as the
        // region passed to init.
        ShadowSystemProperties.override("persist.sys.oplus.region", "ID");
        if (server != null) {
            return;
        }
        try {
            server = AdServer.start(AdServer.DEFAULT_DATA);
        } catch (java.io.IOException e) {
            // setUp declares no checked exceptions, so a failed server start is rethrown unchecked
            // and aborts the test.
            throw new IllegalStateException(e);
        }
        System.setProperty(StrategyUtils.STRATEGY_URL_PROPERTY, server.strategyUrl());
        List<String> done = new CopyOnWriteArrayList<>();
        init(app, done);
        // Blocks until onInitComplete fires; the other init callbacks are ignored.
        waitFor(() -> !done.isEmpty());
    }

    private static void init(Context context, List<String> done) {
        AdLoaderManager.getInstance().init(new InitParams.Builder(context).setAppId("32741").setBrand("brand")
                .setRegion("ID").build(), new IInitCallback() {
            public void onStrategyInitComplete() {
            }

            public void onMixAdInitComplete() {
            }

            public void onChannelInitComplete(int channel, ChannelAppInfoData channelAppInfoData) {
            }

            public void onInitComplete() {
                done.add("init");
            }
        });
    }

    private void load(String posId, AdRequestType type) {
        // Answers so far. For example, with one ad loaded and no errors this is 1, and the wait
        // ends once either list grows and the total reaches 2.
        int answers = loaded.size() + errors.size();
        new InterstitialAdLoader(app, posId, new IInterstitialAdListener() {
            public void onInterstitialAdLoaded(IInterstitialAd ad) {
                // The main looper here runs on the test thread that calls idleFor, so this holds
                // only if the loader posts its answer to the main looper.
                assertTrue(Looper.getMainLooper().isCurrentThread());
                loaded.add(ad);
            }

            public void onError(IErrorResult errorResult) {
                assertTrue(Looper.getMainLooper().isCurrentThread());
                errors.add(errorResult);
            }
        }).loadAd(new ReqNativeAdParams.Builder().setAdRequestType(type).build());
        waitFor(() -> loaded.size() + errors.size() > answers);
    }

    private static void waitFor(BooleanSupplier done) {
        // Thirty-second wall-clock deadline, moving the looper clock on by 10 ms per pass.
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // moves the clock on too: the SDK's background handlers run their delayed checks by it
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void placementOfTwoChannelsGivesTheFirstRankedAdAndPoolsTheOther() {
        // The first normal request answers with the channel 5 ad.
        load("inter-adserver-google", AdRequestType.REQUEST_NORMAL);
        assertEquals(1, loaded.size());
        assertEquals(5, ((IMultipleAd) loaded.get(0)).getChannel());

        // A cache-only request for the same placement then gets the channel 1 ad the first request
        // left in the pool, and that ad is still valid.
        load("inter-adserver-google", AdRequestType.REQUEST_ONLY_USE_CACHE);
        assertEquals(2, loaded.size());
        assertEquals(1, ((IMultipleAd) loaded.get(1)).getChannel());
        assertTrue(loaded.get(1).isAdValid());
    }

    @Test
    public void cacheOnlyOnAnEmptyPoolAndAnUnknownPlacementGiveErrors() {
        // Each error message names the posId, and the errors are recorded in request order.
        load("inter-vungle", AdRequestType.REQUEST_ONLY_USE_CACHE);
        load("no-such-placement", AdRequestType.REQUEST_NORMAL);
        assertEquals(0, loaded.size());
        assertEquals(2, errors.size());
        assertEquals("no cached ad for posId:inter-vungle", errors.get(0).getErrMsg());
        assertEquals("no strategy for posId:no-such-placement", errors.get(1).getErrMsg());
    }

    @Test
    public void initWithoutAContextIsRejectedByItsCheck() {
        List<String> done = new CopyOnWriteArrayList<>();
        // A null context makes init return without calling back, so done stays empty. The init
        // from setUp remains in effect, so a normal load still succeeds.
        init(null, done);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), done);
        load("inter-adserver", AdRequestType.REQUEST_NORMAL);
        assertEquals(1, loaded.size());
    }
}
