/*
 * Drives the SDK's own ads end to end under Robolectric. Each test loads a placement from the
 * local AdServer through load, shows the ad from a blank host activity, and rebuilds the screen
 * the ad started with screen. It then clicks or touches that screen's views and checks both the
 * listener events and the tracking hits the server counted. The server is started once and shared
 * by every test in the class, so its track counts add up across tests. The assertions wait for
 * exact counts, which holds only while no other test here hits the same path.
 */
package com.ixtavio.overseas.ad.biz.mix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixtavio.ad.overseas.base.utils.ContextHelper;
import com.ixtavio.overseas.ad.api.IAdListener;
import com.ixtavio.overseas.ad.api.IAppOpenAd;
import com.ixtavio.overseas.ad.api.IInterstitialAd;
import com.ixtavio.overseas.ad.api.IMultipleAd;
import com.ixtavio.overseas.ad.api.IRewardCallback;
import com.ixtavio.overseas.ad.api.IRewardedAd;
import com.ixtavio.overseas.ad.api.pro.context.ChannelReqContext;
import com.ixtavio.overseas.ad.api.pro.exception.ChannelException;
import com.ixtavio.overseas.ad.biz.mix.api.MixAppOpenAdActivity;
import com.ixtavio.overseas.ad.biz.mix.api.MixInterstitialAdActivity;
import com.ixtavio.overseas.ad.biz.mix.api.MixVastAdActivity;
import com.ixtavio.overseas.ad.biz.mix.api.pro.MixChannelLoaderPro;
import com.ixtavio.overseas.ad.biz.mix.api.view.MixAppOpenAdView;
import com.ixtavio.overseas.ad.biz.mix.interapi.ad.MixAdsListAd;
import com.ixtavio.overseas.ad.biz.mix.interapi.ad.template.MixTemplateFloatAd;
import com.ixtavio.overseas.ad.cmn.base.AppManager;
import com.ixtavio.overseas.ad.cmn.base.report.MonitorReportUtils;
import com.ixtavio.overseas.ad.entry.nv.api.params.ReqNativeAdParams;
import com.ixtavio.overseas.ad.strategy.api.AdStrategyLoader;
import com.ixtavio.overseas.ad.strategy.api.StrategyUtils;
import com.ixtavio.overseas.ad.strategy.api.response.PosIdInfoData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import com.elterio.admob.overseasadsbridge.GameHost;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import adserver.AdServer;

/**
 * The SDK's own ads (channel 5): loads from the ad-server stand-in through MixChannelLoaderPro,
 * and their screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MixAdsTest {
    /**
     * Static so the server that setUp starts lazily is reused by every test instead of being
     * started again, so its tracking counts persist from one test to the next.
     */
    private static AdServer server;

    private Activity host;
    /**
     * Synchronized because listener callbacks may come from background threads while waitFor polls
     * the list. Tests compare its whole order, and JUnit creates a fresh instance for each test
     * method, so every test starts with an empty list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = AdServer.start(AdServer.DEFAULT_DATA);
        }
        // Set on every run, before the strategy loader is initialised below, so the loader sees
        // the local server's URL.
        System.setProperty(StrategyUtils.STRATEGY_URL_PROPERTY, server.strategyUrl());
        Application app = RuntimeEnvironment.getApplication();
        ContextHelper.INSTANCE.init(app);
        AppManager.Companion.getInstance().setContext(app);
        AppManager.Companion.getInstance().setAppId("32741");
        AdStrategyLoader.getInstance().init(app);
        // A plain activity that exists only to start the ad screens; screen() reads the intents it
        // started.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Looks up the placement's strategy and requests an ad from its first channel entry directly
     * through MixChannelLoaderPro. The request id is derived from the posId, e.g. "inter-adserver"
     * gives "req-inter-adserver". The listener is registered after the request returns, so only
     * show-time events reach events. A placement with no ads makes requestAd throw rather than
     * return.
     */
    private IMultipleAd load(String posId) {
        PosIdInfoData posIdInfo = AdStrategyLoader.getInstance().getPosIdInfoDataNew(posId);
        ReqNativeAdParams params = new ReqNativeAdParams.Builder().build();
        params.posId = posId;
        params.reqId = "req-" + posId;
        IMultipleAd ad = MixChannelLoaderPro.INSTANCE.requestAd(
                new ChannelReqContext(posIdInfo, posIdInfo.channelPosInfoDataList.get(0), params, "mix"));
        ad.registerAdListener(listener());
        return ad;
    }

    /**
     * Appends one word per callback so tests can assert the exact order of calls; errors keep
     * their code, e.g. code 3 is recorded as "error 3".
     */
    private IAdListener listener() {
        return new IAdListener() {
            public void onAdExpose() {
                events.add("expose");
            }

            public void onAdClick() {
                events.add("click");
            }

            public void onAdDismissed() {
                events.add("dismissed");
            }

            public void onAdClose() {
                events.add("close");
            }

            public void onAdError(int code, String msg) {
                events.add("error " + code);
            }
        };
    }

    /** The screen the ad started from the host, as Android would create it. */
    private <T extends Activity> ActivityController<T> screen(Class<T> type) {
        // Consumes the next intent the host started; if the ad started nothing, the call returns
        // null and getComponent throws.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The screen is built from the very intent the ad sent, so the intent's extras reach it.
        return GameHost.show(Robolectric.buildActivity(type, intent));
    }

    /** Lets the clock and the background threads (view monitor, tracking requests) run until done. */
    private static void waitFor(String what, java.util.function.BooleanSupplier done) throws InterruptedException {
        // Ten-second wall-clock deadline. Each pass moves the main looper clock on by 100 ms and
        // sleeps 20 ms so background threads can progress, so the wait covers at most about 500
        // passes.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Depth-first search that returns the first view of type whose text ends with text, or any
     * view of type when text is null. A non-null text casts to TextView, so it must only be
     * combined with TextView types such as Button. Suffix matching lets "Skip" find "5 Skip".
     * Returns null when nothing in the tree matches.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || ((TextView) view).getText().toString().endsWith(text))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void interstitialLoadsAndItsScreenReportsExposeClickAndDismiss() throws Exception {
        IInterstitialAd ad = (IInterstitialAd) load("inter-adserver");
        assertTrue(ad.isLoaded());

        // show starts MixInterstitialAdActivity from host; the next line rebuilds that screen from
        // the intent.
        ad.show(host);
        ActivityController<MixInterstitialAdActivity> screen = screen(MixInterstitialAdActivity.class);
        View content = screen.get().findViewById(android.R.id.content);
        // Exposure tracking is sent asynchronously, so the server count is polled instead of
        // asserted at once.
        waitFor("expose tracking", () -> server.trackCount("/track/own/inter/expose") == 1);
        // The first ImageView in the content tree is the creative whose click is tracked.
        find(content, ImageView.class, null).performClick();
        waitFor("click tracking", () -> server.trackCount("/track/own/inter/click") == 1);
        // Close finishes the activity; the lifecycle is then driven to destroy before close
        // tracking and the final events are checked.
        find(content, Button.class, "Close").performClick();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();

        waitFor("close tracking", () -> server.trackCount("/track/own/inter/close") == 1);
        // For this screen close comes before dismissed, while the app-open test below expects
        // dismissed before close.
        assertEquals(List.of("expose", "click", "close", "dismissed"), events);
    }

    @Test
    public void appOpenAdShowsItsViewAndSkipClosesIt() throws Exception {
        IAppOpenAd ad = (IAppOpenAd) load("open-adserver");
        assertTrue(ad.isLoaded());

        ad.show(host);
        ActivityController<MixAppOpenAdActivity> screen = screen(MixAppOpenAdActivity.class);
        View view = ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(view instanceof MixAppOpenAdView);
        assertTrue(find(view, ImageView.class, null) != null);
        TextView skip = find(view, TextView.class, "Skip");
        // The countdown starts at 5 with the label appended, which is why find matches by suffix.
        assertEquals("5 Skip", skip.getText().toString());
        waitFor("expose", () -> events.contains("expose"));

        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP at (0,0) sent through dispatchTouchEvent is enough to make the skip
        // view finish the screen.
        skip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0f, 0f, 0));
        assertTrue(screen.get().isFinishing());
        // Checked right after the touch without waiting: dismissed precedes close here.
        assertEquals(List.of("expose", "dismissed", "close"), events);
    }

    @Test
    public void vastRewardedAdGivesTheRewardWhenItsVideoEnds() throws Exception {
        IRewardedAd ad = (IRewardedAd) load("reward-adserver");
        List<String> reward = new ArrayList<>();
        ad.show(host, new IRewardCallback() {
            public void onReward() {
                reward.add("reward");
            }

            public void onFailed(String msg) {
                reward.add("failed");
            }
        });
        ActivityController<MixVastAdActivity> screen = screen(MixVastAdActivity.class);
        VideoView video = find(screen.get().findViewById(android.R.id.content), VideoView.class, null);
        // Robolectric's VideoView plays nothing, so the prepared and completion listeners the
        // screen registered are called by hand, in that order, to run playback to its end.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        screen.pause().stop().destroy();

        // Exactly one reward and no onFailed call.
        assertEquals(List.of("reward"), reward);
        assertEquals(List.of("expose", "close", "dismissed"), events);
        // VAST impression and completion go to the server's /track/vast paths, separate from the
        // /track/own paths of the interstitial.
        waitFor("vast tracking", () -> server.trackCount("/track/vast/impression") == 1
                && server.trackCount("/track/vast/complete") == 1);
    }

    @Test
    public void floatViewOfAnAdIsDestroyedBeforeItIsAdded() throws Exception {
        MixAdsListAd ad = (MixAdsListAd) load("template-adserver");
        // The float ad is built straight from the first ad data of a template placement, outside
        // any screen.
        MixTemplateFloatAd floatAd = new MixTemplateFloatAd(host, ad.getAdDataList().get(0));
        View view = floatAd.buildTemplateView(host);
        floatAd.destroy();
        // The cast requires buildTemplateView to return a ViewGroup; destroy must have removed
        // every child from it.
        assertEquals(0, ((ViewGroup) view).getChildCount());
    }

    @Test
    public void trackingLinkThatRedirectsToAnAnsweringLinkIsNoFailure() throws Exception {
        // Port 0 lets the OS choose a free port. The handler answers every path with a 302 to the
        // main server's /track/redirected.
        HttpServer redirect = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        redirect.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Location", server.url() + "/track/redirected");
            // A length of -1 sends the response with no body.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        redirect.start();
        List<Object> answer = new ArrayList<>();
        // report gets a mutable list holding one link to the redirecting server. The last argument
        // receives the failed links, and String.valueOf turns a null list into "null".
        MonitorReportUtils.INSTANCE.report("t", new ArrayList<>(List.of("http://" + redirect.getAddress().getHostString() + ":"
                + redirect.getAddress().getPort() + "/link")), null, null, null, errorLinks -> answer.add(String.valueOf(errorLinks)));
        waitFor("report", () -> !answer.isEmpty());
        redirect.stop(0);
        // The redirect was followed to the main server, and a null failed-link list means the link
        // counted as a success.
        assertEquals(1, server.trackCount("/track/redirected"));
        assertEquals(List.of("null"), answer);
    }

    @Test
    public void placementWithoutAdsGivesAnError() {
        try {
            // The placement exists on the server but has no ads. fail throws an AssertionError,
            // which is an Error and not an Exception, so the catch below does not swallow it.
            load("inter-adserver-empty");
            fail("an ad without ads on the server");
        } catch (Exception e) {
            assertTrue(e.toString(), e instanceof ChannelException && ((ChannelException) e).getMsg().contains("no ad"));
        }
    }
}
