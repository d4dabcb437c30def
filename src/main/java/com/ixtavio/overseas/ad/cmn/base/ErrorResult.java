/*
 * Carries one failed ad request. The error code and message are fixed at construction; request and
 * channel context are set afterwards through setters. setChannelPosInfoData also copies the
 * channel and placement id, so whichever of it, setChannel or setPlacementId runs last decides
 * those two fields. toString prints every field except channelPosInfoData.
 */
package com.ixtavio.overseas.ad.cmn.base;

import com.ixtavio.overseas.ad.api.AdRequestType;
import com.ixtavio.overseas.ad.api.IErrorResult;
import com.ixtavio.overseas.ad.strategy.api.response.ChannelPosInfoData;

/**
 * A failed ad request, with the request and channel it belongs to for the error report.
 */
public class ErrorResult implements IErrorResult {

    private final int errCode;
    private final String errMsg;
    /**
     * Until set, channel and costTime read 0 and the object fields read null; nothing here checks
     * that any setter was called.
     */
    private int channel;
    private String placementId;
    private ChannelPosInfoData channelPosInfoData;
    private String posId;
    private String reqId;
    private String mediaReqId;
    private String chainId;
    private AdRequestType adRequestType;
    private long costTime;

    public ErrorResult(int errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    /**
     * For channels that give long codes; the code is kept as an int.
     */
    public ErrorResult(long errCode, String errMsg) {
        // The cast keeps only the low 32 bits. For example, 4294967297 becomes 1 and 2147483648
        // becomes -2147483648.
        this((int) errCode, errMsg);
    }

    @Override
    public int getErrCode() {
        return errCode;
    }

    @Override
    public String getErrMsg() {
        return errMsg;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public ChannelPosInfoData getChannelPosInfoData() {
        return channelPosInfoData;
    }

    /**
     * Also takes the channel and placement id of that channel's strategy.
     */
    public void setChannelPosInfoData(ChannelPosInfoData channelPosInfoData) {
        this.channelPosInfoData = channelPosInfoData;
        // A null strategy is stored but leaves channel and placementId as they were.
        if (channelPosInfoData != null) {
            this.channel = channelPosInfoData.channel;
            this.placementId = channelPosInfoData.placementId;
        }
    }

    public String getPosId() {
        return posId;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public String getMediaReqId() {
        return mediaReqId;
    }

    public void setMediaReqId(String mediaReqId) {
        this.mediaReqId = mediaReqId;
    }

    public String getChainId() {
        return chainId;
    }

    public void setChainId(String chainId) {
        this.chainId = chainId;
    }

    public AdRequestType getAdRequestType() {
        return adRequestType;
    }

    public void setAdRequestType(AdRequestType adRequestType) {
        this.adRequestType = adRequestType;
    }

    public long getCostTime() {
        return costTime;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }

    @Override
    public String toString() {
        // Unset object fields print as "null" through Java string concatenation.
        return "ErrorResult{errCode=" + errCode + ", errMsg=" + errMsg + ", channel=" + channel
                + ", placementId=" + placementId + ", posId=" + posId + ", reqId=" + reqId
                + ", mediaReqId=" + mediaReqId + ", chainId=" + chainId
                + ", adRequestType=" + adRequestType + ", costTime=" + costTime + '}';
    }
}
