/*
 * Holds the shared identity, request and lifecycle state of one third-party ad instance and
 * implements the IMultipleAd getters and setters over it, leaving format-specific behavior to
 * abstract subclasses. Loaders fill the fields through the setters (placement, position, rank,
 * chain, ecpm, timing, request ids), and readers get them back through the interface. Most string
 * getters turn null into an empty string, while getPlacementId and getRankId require a non-null
 * value. The position type and style drive getCreative, whose result getAdType returns unless a
 * subclass overrides it. destroy reports a close event, marks the instance destroyed and drops its
 * listener.
 */
package com.ixtavio.overseas.ad.third.interapi

import android.text.TextUtils
import com.ixtavio.ad.overseas.base.utils.AdCmnUtils
import com.ixtavio.overseas.ad.api.AdRequestType
import com.ixtavio.overseas.ad.api.IAdListener
import com.ixtavio.overseas.ad.api.IMultipleAd
import com.ixtavio.overseas.ad.api.utils.EventReportUtils
import com.ixtavio.overseas.ad.api.utils.OvAdStyleUtil
import com.ixtavio.overseas.ad.biz.strategy.proto.ChannelPlacement
import com.ixtavio.overseas.ad.strategy.api.response.AdObtainType

abstract class AdBase(adPosType:Int,adPosStyle:Int): IMultipleAd {

    private var adPosType:Int=adPosType
    private var adPosStyle:Int=adPosStyle

     private var mPosId:String? =""

     /**
      * Must be non-null whenever getPlacementId reads it, and whenever getRankId falls back to it,
      * because both apply !! to the result.
      */
     private var placementId:String? = ""

     /**
      * When null or empty, getRankId returns placementId instead.
      */
     private var rankId:String?=""

    /**
     * Generated and cached by getAdReqId when it is still null or empty.
     */
    private var mAdReqId:String? = ""
    private var mMediaReqId=""
    /**
     * Starts empty, so the first setChainIdIfEmpty call always sets it.
     */
    private var mChainId:String?=""
    private var ecpm = 0
    private var costTime:Long =0
    @JvmField
    protected var obtainAdTime:Long =0 //获得的广告时间 时间戳
    private var traceId:String?= null
    private var adRequestType:AdRequestType=AdRequestType.UNKNOW

    /**
     * Set by both setAsDestroyed and destroy, and never reset to false.
     */
    private var destroyed = false
    /**
     * Starts as NONE; unregisterAdListener sets it to null, and the adListener getter then falls
     * back to NONE.
     */
    private var mAdListener:IAdListener?= IAdListener.NONE
    private var mediaTransparency:String?=null


    fun setPlacementId(placementId:String?){
        this.placementId=placementId
    }

    fun setPosId(posId:String?){
        this.mPosId=posId
    }

    fun setCostTime(costTime: Long){
        this.costTime=costTime
    }

    fun setObtainAdTime(obtainAdTime:Long){
        this.obtainAdTime=obtainAdTime
    }

    fun setChainIdIfEmpty(chainId:String?){
        // Only the first non-empty chain id sticks: calling with "a" and then "b" leaves "a". A
        // null or empty value stored earlier can still be replaced.
        if(TextUtils.isEmpty(this.mChainId)){
            this.mChainId = chainId
        }
    }

    open fun getAdPosType():Int{
       return  adPosType
    }
    open fun getAdPosStyle():Int{
        return  adPosStyle
    }

    /**
     * Never null, even after unregisterAdListener, so callers can notify it without checks.
     */
    val adListener: IAdListener
        get() = mAdListener ?: IAdListener.NONE

    fun setEcpm(ecpm:Int){
        this.ecpm=ecpm
    }


  fun setRankId(rankId:String?){
      this.rankId=rankId
  }

    override fun getAdRequestType(): AdRequestType {
        return adRequestType
    }

    override fun setAdRequestType(requestType:AdRequestType?) {
        // A null request type is stored as UNKNOW.
        adRequestType = requestType ?: AdRequestType.UNKNOW
    }

    override fun setAsDestroyed() {
        destroyed = true
    }

    override fun getMediaReqId(): String? {
        return mMediaReqId
    }

    override fun setMediaReqId(mediaReqId: String) {
        this.mMediaReqId = mediaReqId
    }

    override fun getObtainType(): Int {
       return AdObtainType.AD_OBTAIN_TYPE_NET.value
    }

    // The obtain type is always network; the value passed in is ignored.
    override fun setObtainType(obtainType: AdObtainType) {
    }

    override fun setMediaTransparency(transparency: String?) {
        mediaTransparency = transparency
    }

    override fun getMediaTransparency(): String {
        return mediaTransparency?:""
    }

    override fun getChainId():String{
        return mChainId ?: ""
    }

    override fun getCostTime(): Long {
        return costTime
    }

    // Maps posType and posStyle to the legacy creative value.
    @Deprecated("弃用creative，建议使用posType和posStyle")
    override fun getCreative(): Int {
        // Reads the type and style through getPosType and getPosStyle, which route to the
        // overridable getAdPosType and getAdPosStyle. For example, NATIVE with ICON gives 8, and
        // INTERSTITIAL gives 13 whatever the style. Any style not listed under NATIVE or BANNER
        // gives 0.
        return when (getPosType()) {
            ChannelPlacement.PosType.NATIVE.value,
            ChannelPlacement.PosType.BANNER.value -> {
                when (getPosStyle()) {
                    ChannelPlacement.PosStyle.HORIZONTAL_NATIVE_SMALL.value -> {
                        1
                    }
                    ChannelPlacement.PosStyle.HORIZONTAL_NATIVE_LARGE.value -> {
                        2
                    }
                    ChannelPlacement.PosStyle.ICON.value -> {
                        8
                    }
                    ChannelPlacement.PosStyle.HORIZONTAL_SMALL.value -> {
                        3
                    }
                    ChannelPlacement.PosStyle.HORIZONTAL_MIDDLE.value -> {
                        4
                    }
                    ChannelPlacement.PosStyle.HORIZONTAL_LARGE.value -> {
                        5
                    }
                    ChannelPlacement.PosStyle.VERTICAL_LARGE_2.value -> {
                        12
                    }
                    else -> {
                        0
                    }
                }
            }
            ChannelPlacement.PosType.INTERSTITIAL.value -> {
                13
            }
            ChannelPlacement.PosType.REWARDED.value -> {
                10
            }
            ChannelPlacement.PosType.APP_OPEN.value -> {
                17
            }
            ChannelPlacement.PosType.FLOATER.value -> {
                16
            }
            else -> {
                0
            }
        }
    }

    override fun getCustomReqId(): String? {
        return getMediaReqId()
    }

    /**
     * The interstitial, rewarded and app-open bases override this to return their PosType value
     * instead.
     */
    override fun getAdType(): Int {
        return getCreative()
    }

    override fun getPosType(): Int {
        return getAdPosType()
    }

    override fun getPosStyle(): Int {
        return getAdPosStyle()
    }

    override fun getEcpm(): Int {
        return ecpm
    }

    override fun getPosId(): String {
        return mPosId ?: ""
    }

    override fun getRankId(): String {
       // Falls back to placementId when rankId is null or empty, so rankId "" with placementId
       // "p1" gives "p1". Throws NullPointerException if the chosen value is null.
       return (if(TextUtils.isEmpty(rankId)) placementId else rankId)!!
    }

    override fun getPlacementId(): String {
        // Throws NullPointerException if setPlacementId was given null.
        return placementId!!
    }

    override fun setReqId(reqId: String?) {
        mAdReqId=reqId
    }

    override fun getAdReqId(): String {
        // Creates a UUID on first use and caches it, so every later call returns the same id.
        // After setReqId with null or empty, the next call generates a fresh one.
        if (TextUtils.isEmpty(mAdReqId)) {
            mAdReqId = AdCmnUtils.getUUID()
        }
        return mAdReqId ?: ""
    }

    override fun getReqId(): String {
        return getAdReqId()
    }

    override fun getStoreType(): Int {
        return 2
    }

    override fun setTraceId(traceId: String?) {
        this.traceId = traceId
    }

    override fun getTraceId(): String {
        return traceId ?: ""
    }

    override fun isDestroyed(): Boolean {
        return destroyed
    }

    override fun registerAdListener(adListener: IAdListener?) {
        // A null argument is ignored and the current listener is kept.
        adListener?.apply {
            this@AdBase.mAdListener = adListener
        }
    }

    override fun isAdEffective(): Boolean {
        return true
    }

    override fun destroy() {
        // The close event is reported before the flag is set and the listener dropped.
        // setAsDestroyed, by contrast, only sets the flag.
        EventReportUtils.reportClose(this)
        destroyed = true
        unregisterAdListener()
    }

    override fun unregisterAdListener() {
        mAdListener = null
    }

    override fun toString(): String {
        // Reads the raw fields, so a null placementId prints as "null", and reqId prints empty if
        // getAdReqId has not generated one yet.
        return "\nposId:" + getPosId() +
                "\nplacementId:" + placementId +
                "\nposType and posStyle:" + OvAdStyleUtil.getPosTypeAndStyleName(this) +
                "\nreqId:" + mAdReqId +
                "\nmediaReqId:" + mMediaReqId +
                "\nchainId:" + mChainId +
                "\necpm:" + getEcpm() +
                "\nobtainType:" + getObtainType() +
                "\ncostTime:" + costTime
    }


}
