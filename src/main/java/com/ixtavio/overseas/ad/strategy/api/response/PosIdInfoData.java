package com.ixtavio.overseas.ad.strategy.api.response;

import java.util.List;

/**
 * The strategy of one placement id (posId): the channels that serve it, in the order they are
 * tried, and the strategy's ids that reports carry.
 */
public class PosIdInfoData {
    /**
     * Key of the strategy's map. A later entry with the same id replaces the earlier one.
     */
    public String adPosId;
    public String strategyId;
    public String expIds;
    public int sttype;
    /** How many loaded ads the pool keeps for this posId. */
    public int adCacheNum;
    /** False turns rewarded (video) placements of this posId off. */
    public boolean videoSwitch = true;
    /**
     * Null or empty means no channels, and loads then fail at once. The first entry's posType
     * decides whether the posId counts as app-open.
     */
    public List<ChannelPosInfoData> channelPosInfoDataList;
    /** Where the placement's ad shows by itself (the float icon's size), if the server says. */
    public AutoDisplayPage autoDisplayPage;

    public static class AutoDisplayPage {
        public AutoDisplayAdSize autoDisplayAdSize;
    }

    public static class AutoDisplayAdSize {
        public int width;
    }

    @Override
    public String toString() {
        return "PosIdInfoData{adPosId=" + adPosId + ", strategyId=" + strategyId + ", expIds=" + expIds
                + ", sttype=" + sttype + ", adCacheNum=" + adCacheNum + ", videoSwitch=" + videoSwitch
                + ", channelPosInfoDataList=" + channelPosInfoDataList + '}';
    }
}
