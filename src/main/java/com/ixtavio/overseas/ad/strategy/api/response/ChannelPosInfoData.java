package com.ixtavio.overseas.ad.strategy.api.response;

/**
 * One channel of a posId's strategy: the channel ({@code Channel} value), its placement (unit) id,
 * and the placement's pos type and style ({@code ChannelPlacement.PosType} / {@code PosStyle} values).
 */
public class ChannelPosInfoData {
    public int channel;
    /**
     * May be null: the rank list then holds an empty string in its place. The dispatcher names the
     * channel request "channel:placementId".
     */
    public String placementId;
    public int posType;
    public int posStyle;
    public double floorPrice;
    public int thirdPosEcpm;

    @Override
    public String toString() {
        return "ChannelPosInfoData{channel=" + channel + ", placementId=" + placementId + ", posType=" + posType
                + ", posStyle=" + posStyle + ", floorPrice=" + floorPrice + ", thirdPosEcpm=" + thirdPosEcpm + '}';
    }
}
