/*
 * Describes one ad as a set of mutable properties, plus the lifecycle checks destroy,
 * isAdEffective, isAdExpired and isAdValid, that loading, caching and rendering code read and fill
 * in. It groups request identity (reqId, posId and the placement ids), creative material (titles,
 * images, video, admData, mats), jump targets (targetUrl, dplUrl, onelinkUrl, edlUrl, storeUri),
 * tracking URL lists, and timing and cache data. The companion holds the int codes for order
 * types, tracking events, H5 open methods, logo display and video caching over LTE.
 */
package com.ixtavio.overseas.ad.api

import com.heytap.ad.show.gateway.overseas.AdAbility
import com.heytap.ad.show.gateway.overseas.AdFormat
import com.ixtavio.overseas.ad.api.entity.AdmData
import com.ixtavio.overseas.ad.api.entity.MatData
import com.ixtavio.overseas.ad.strategy.api.response.AppInfo
import com.ixtavio.overseas.ad.strategy.api.response.ComplianceInfo

/**
 * Only the contract is declared here; each implementation decides what effective, expired and
 * valid mean and how the properties are filled.
 */
interface IAdEntity {

    fun destroy()


    fun isAdEffective(): Boolean

    fun isAdExpired(): Boolean

    fun isAdValid(): Boolean

    /**
     * The nullable return lets an implementation report no list at all for an event code, which
     * callers must tell apart from an empty list.
     */
    fun getEventUrlList(event: Int) : List<String>?

    var reqId: String // 本地生成的一次POS位请求的唯一标识符，这次请求的所有数据都是基于这个reqId
    var posId: String // PosID
    var placementId: String // 中台统一id(PlacementId&PositionId)
    var bidPlacementId: String // 媒体填入的placementid，相当于bid接口的广告位id

    var title: String // 广告主推的标题,单行,所有形式样式都有
    var subTitle: String // 广告主推的副标题（popup类型可用，其他暂无）

    var adDesc: String
    var adText: String
    var adLogo: MatData
    var advertiser: String

    var pkg: String

    var picId: Int // 静态广告图Id
    var picUrl: String // 静态广告图Url
    var videoUrl: String // 视频广告Url
    var videoDuration: Int // 视频广告时长
    var videoFullScreenSwitch: Boolean // 视频广告是否支持全屏

    var onelinkUrl: String // 广告商推广链接(优先级低于dplUrl)

    /**
     * 广告自定义键值对，用于业务方拓展
     */
    var ext: Map<String, String>?
    var posType: Int // 广告位拼接的代码
    var posStyle: Int // 根据posType 也就是拼接的typeCode反解得到
    @Deprecated("已废弃creative，建议使用posType和posStyle")
    var creative: Int // 后台图文配置的广告位代码
    var filter: Int // 用于记录广告被哪种策略过滤
    var globalSpec: Int // 用于记录全局配置, 快应用记录快应用版本
    @Deprecated(" 2.21.0 v3自营策略废弃,通过posType 和 posStyle判断广告样式")
    var styleCode: String // 用于记录自平台设置的广告类型
    var rewardAction: List<Int> // 奖励范围
    var countryList: List<String>

    var appSize: Int

    var targetUrl: String // 外链跳转url
    var dplUrl: String // 外链跳转url-dpl

    var bizType: Int // 广告的bizType，区分DSP服务商
    var orderType: Int // 订单类型，取值见 ORDER_TYPE_*
    var traceId: String //中台透传给合作方的trace_id
    @Deprecated("已废弃，根据AdFormat读取AdmData中的value值")
    var adm: String // 广告源物料，浮层形式下，创意的图片或视频
    var admSource: Int // 广告源类型，1-视频 其它-图片
    @Deprecated("已废弃，根据AdFormat读取AdmData中的value值")
    var adMarkup: String // 广告的markup，非固定字段
    var countDown: Int // 广告build的时候，Gateway侧给的缓存有效时间
    var costTime: Long // 从请求到广告build前的总耗时
    var edlUrl: String // Edl跳转链接
    var mediaReqId: String // 媒体传过来的请求id
    var exposeBeginUrls: List<String>
    var exposeEndUrls: List<String>
    var clickUrls: List<String>

    var mediaTransparency: String // md透传给媒体上报用的
    var transparent: String // 中台透传给媒体或者合作方用的
    /**
     * Declared val, so it is read-only through this interface, unlike the transparency strings
     * next to it.
     */
    val adSource: String // 中台透传adsources给媒体用的
    var obtainType: Int // 控制图片可以失败
    var templateId: String // 模板ID
    var typeCode: String // 本地缓存用
    var ecpm: Long // 广告ecpm值
    var expireMilliSeconds: Long // 缓存的时间
    var h5Engine: Int // webview or GeckoView

    /**
     * Nullable, so callers must handle a missing value as well as 1 and 0.
     */
    var adRequestType: Int? // 1: Request Gateway , 0: Request DSP Server
    var admData: AdmData // 复杂物料数据或 DSP映射物料数据
    var adFormat: AdFormat // admData.Format
    var h5OpenMethod: Int // h5打开方式

    var mats: List<MatData> // 复杂物料
    var appInfo: AppInfo // "AppInfo"服务端拉取的app信息 这里主要是app的包名、名字、长描述、bannerUrl

    var complianceInfo: ComplianceInfo // "ComplianceInfo":"1.0"页面的落地页不同类型的二跳合规xml 等

    var storeUri: String // 应用商店uri

    var storeType: Int // 应用商店type

    /**
     * isVideo, matSpec and uiType are read-only here, so implementations supply them and callers
     * cannot assign them through the interface.
     */
    val isVideo: Boolean // 是否视频素材

    val matSpec: Int // 物料规格

    val uiType: Int // 界面交互类型

    /**
     * 是否是品牌广告
     */
    var isBrandAd: Boolean
    /**
     * 是否是磁盘缓存广告
     */
    var isDiskCacheAd: Boolean

    var chainId: String // adx调度链路id

    /**
     * 品牌广告属性:请求时间 单位:ms
     */
    var beginTime: Long
    /**
     * 品牌广告属性:结束时间 单位:ms
     */
    var endTime: Long
    /**
     * 品牌广告属性:离线开屏广告点击展示标记 0未展示 1点击展示
     */
    var offlineShow: Boolean

    var channel: String // 渠道号

    /**
     * 品牌广告属性:广告作为左右滑广告的showTime 标记 0、模板默认showTime 1、第三方服务上报 2、MD根据MMSDK
     */
    var showFlag: Long // 广告生命周期是否展示

    var id: String // 广告id

    var moreBtnText: String //更多按钮文案
    var adAbility: List<AdAbility> //广告交互能力
    //覆盖值
    var skipText: String
    var btnText: String

    companion object {
        /**
         * H5 open methods: 1 means browser and 0 means webview.
         */
        const val H5_OPEN_METHOD_BROWSER = 1
        const val H5_OPEN_METHOD_WEBVIEW = 0
        /**
         * Order type codes are not declared in numeric order: 1 sales, 2 supplement, 3 test, 4
         * operation.
         */
        const val ORDER_TYPE_OPERATION_ORDER = 4
        const val ORDER_TYPE_SALES_ORDER = 1
        const val ORDER_TYPE_SUPPLEMENT_ORDER = 2
        const val ORDER_TYPE_TEST_ORDER = 3
        /**
         * Tracking codes: exposure begin is 1, click is 2 and exposure end is 5, while the video
         * events run 101 start, 102, 103 and 104 for 25, 50 and 75 percent progress, then 105 end.
         */
        const val TRACK_TYPE_CLICK = 2
        const val TRACK_TYPE_EXPOSE_BEGIN = 1
        const val TRACK_TYPE_EXPOSE_END = 5
        const val TRACK_TYPE_VIDEO_END = 105
        const val TRACK_TYPE_VIDEO_PROGRESS_25 = 102
        const val TRACK_TYPE_VIDEO_PROGRESS_50 = 103
        const val TRACK_TYPE_VIDEO_PROGRESS_75 = 104
        const val TRACK_TYPE_VIDEO_START = 101
        /**
         * Logo flags: 0 hides the logo and 1 shows it.
         */
        const val TYPE_NOT_SHOW_LOGO = 0
        const val TYPE_SHOW_LOGO = 1
        /**
         * Video caching over LTE: 0 means not allowed and 1 means allowed.
         */
        const val VIDEO_LTE_CANOT_CACHE = 0
        const val VIDEO_LTE_CAN_CACHE = 1
    }
}
