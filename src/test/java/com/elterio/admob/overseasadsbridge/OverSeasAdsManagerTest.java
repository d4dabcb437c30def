/*
 * Checks SDK init and the debug plane through OverSeasAdsManager. Each test builds a new
 * Unity6PlayerActivity and installs a callback that records each init stage in calls and opens the
 * complete latch at onInitComplete. Only the first test starts the AdServer, and every test points
 * the strategy URL at it. The init tests set the region, call InitSdkByActivity and check which
 * stages were reported and in what order.
 */
package com.elterio.admob.overseasadsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.elterio.admob.overseasadsbridge.Activity.Unity6PlayerActivity;
import com.elterio.admob.overseasadsbridge.Interface.SdkInitCallBack;
import com.google.android.gms.ads.AdActivity;
import com.ixtavio.overseas.ad.cmn.base.AppManager;
import com.ixtavio.overseas.ad.strategy.api.StrategyUtils;
import com.ixtavio.overseas.ad.strategy.api.response.ChannelAppInfoData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import adserver.AdServer;

/**
 * SDK init and the ad inspector, started the way the game starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class OverSeasAdsManagerTest {
    /**
     * Static, so the server started by the first test serves the rest.
     */
    private static AdServer server;

    private Activity activity;
    /**
     * Callbacks add stages to this list while the test reads it, which a CopyOnWriteArrayList
     * allows.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final CountDownLatch complete = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = AdServer.start(AdServer.DEFAULT_DATA);
        }
        System.setProperty(StrategyUtils.STRATEGY_URL_PROPERTY, server.strategyUrl());
        activity = Robolectric.buildActivity(Unity6PlayerActivity.class).setup().get();
        OverSeasAdsManager.SetCallback(new SdkInitCallBack() {
            public void onInitComplete() {
                calls.add("complete");
                complete.countDown();
            }

            public void onStrategyInitComplete() {
                calls.add("strategy");
            }

            public void onChannelInitComplete(int channel, ChannelAppInfoData channelAppInfo) {
                calls.add("channel " + channel + " " + channelAppInfo.appId);
            }

            public void onMixAdInitComplete() {
                calls.add("mix");
            }
        });
    }

    @Test
    public void initGivesEachStageAndEveryStrategyChannelOnce() {
        ShadowSystemProperties.override(GameHost.REGION_PROPERTY, "ID");
        // Stores a consent string under the IAB TCF key before init; the test expects the SDK's
        // AppManager to hold the same string once init completes.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("IABTCF_TCString", "CPzHq4APzHq4AAGABCENAfCgAAAAAAAAAAYgAAAAAAAA").commit();
        OverSeasAdsManager.InitSdkByActivity(activity, "32741", "sys", "ch");
        assertTrue(GameHost.await(complete, 30));
        assertEquals("CPzHq4APzHq4AAGABCENAfCgAAAAAAAAAAYgAAAAAAAA", AppManager.Companion.getInstance().getTcString());

        // The order rule is strategy, then mix, then the channels in any order, with complete
        // last; the channels are sorted before they are compared.
        assertEquals(Arrays.asList("strategy", "mix"), calls.subList(0, 2));
        assertEquals("complete", calls.get(calls.size() - 1));
        List<String> channels = new ArrayList<>(calls.subList(2, calls.size() - 1));
        Collections.sort(channels);
        // Exactly these seven channels, each reported once, each with the app ID its strategy
        // gives for app 32741.
        assertEquals(Arrays.asList("channel 1 gl-app-32741", "channel 2 fb-app-32741", "channel 5 adserver-app-32741",
                "channel 6 vungle-app-32741", "channel 7 pangle-app-32741", "channel 8 mytarget-app-32741",
                "channel 9 applovin-sdk-key-32741"), channels);
    }

    @Test
    public void initWithoutARegionStopsBeforeTheSdkStarts() {
        // With an empty region, init stops: within 3 s no stage at all is reported.
        ShadowSystemProperties.override(GameHost.REGION_PROPERTY, "");
        OverSeasAdsManager.InitSdkByActivity(activity, "32741", "sys", "ch");
        assertFalse(GameHost.await(complete, 3));
        assertEquals(Collections.emptyList(), calls);
    }

    @Test
    public void openDebugPlaneOpensTheInspector() {
        OverSeasAdsManager.OpenDebugPlane(activity);
        GameHost.idle();
        // Robolectric only records the start, so the test checks the intent's class, which must be
        // the Google Mobile Ads AdActivity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
    }
}
