package com.ixtavio.overseas.ad.strategy.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.ixtavio.ad.overseas.base.utils.ContextHelper;
import com.ixtavio.overseas.ad.api.params.InitParams;
import com.ixtavio.overseas.ad.cmn.base.AppManager;
import com.ixtavio.overseas.ad.strategy.api.response.ChannelPosInfoData;
import com.ixtavio.overseas.ad.strategy.api.response.PosIdInfoData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adserver.AdServer;

/** The strategy fetched from the ad-server stand-in, through AdStrategyLoader as AdEntryManager calls it. */
@RunWith(RobolectricTestRunner.class)
public class AdStrategyLoaderTest {
    private static AdServer server;

    @Before
    public void initStrategy() throws Exception {
        if (server == null) {
            server = AdServer.start(AdServer.DEFAULT_DATA);
        }
        System.setProperty(StrategyUtils.STRATEGY_URL_PROPERTY, server.strategyUrl());
        Context app = RuntimeEnvironment.getApplication();
        ContextHelper.INSTANCE.init(app);
        AppManager.Companion.getInstance().init(new InitParams.Builder(app).setAppId("32741").setBrand("demo").setRegion("ID").build());
        AdStrategyLoader.getInstance().init(app);
    }

    @After
    public void clearUrlSetting() {
        System.clearProperty(StrategyUtils.STRATEGY_URL_PROPERTY);
    }

    @Test
    public void placementGivesItsChannelsInOrder() {
        PosIdInfoData info = AdStrategyLoader.getInstance().getPosIdInfoDataNew("inter-google-applovin");
        List<String> channels = new ArrayList<>();
        for (ChannelPosInfoData channel : info.channelPosInfoDataList) {
            channels.add(channel.channel + ":" + channel.placementId);
        }
        assertEquals(Arrays.asList("1:gl-inter-2", "9:max-inter-2"), channels);
    }

    @Test
    public void placementTheServerDoesNotListGivesNone() {
        assertNull(AdStrategyLoader.getInstance().getPosIdInfoDataNew("not-served"));
    }

    @Test
    public void noUrlSettingMeansNoStrategyUrl() {
        System.clearProperty(StrategyUtils.STRATEGY_URL_PROPERTY);
        assertFalse(StrategyUtils.hasAdStrategyUrl());
    }
}
