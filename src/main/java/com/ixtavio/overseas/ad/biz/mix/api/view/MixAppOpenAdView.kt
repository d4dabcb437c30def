/*
 * Renders a normal app-open ad with a title and a call-to-action view, and picks either a
 * Glide-loaded image or a splash video by whether picUrl is a video. Video playback drives the ad:
 * its start sends play reports at 0 ms and 2 s, its end calls endShow, and an error releases the
 * player and dispatches an error. Taps on either media go through onAdClick, which checks the
 * click area, ends the show, then runs the click action 100 ms later.
 */
package com.ixtavio.overseas.ad.biz.mix.api.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.ixtavio.acs.base.ad.api.utils.AcsAdUtils
import com.ixtavio.acs.base.ad.api.utils.Utils
import com.ixtavio.acs.splash.ui.listener.VideoPlayListener
import com.ixtavio.acs.splash.ui.widget.SplashVideoView
import com.ixtavio.overseas.ad.api.IAdEntity
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.api.utils.EventReportUtils
import com.ixtavio.overseas.ad.biz.mix.api.utils.MixAdClickActionUtil
import com.ixtavio.overseas.ad.biz.mix.interapi.ad.AppOpenAdDispatcher
import com.ixtavio.overseas.ad.biz.mix.interapi.ad.MixAppOpenAd
import com.ixtavio.overseas.ad.biz.mix.interapi.entity.AdData

/**
 * @Desc 普通开屏广告视图
 */
class MixAppOpenAdView(context: Context, adData: AdData) :
    AbstractAppOpenAdView(context, adData) {

    companion object {
        private const val TAG = "OVERSEAS_AD:RENDER_VIEW:MixAppOpenAdView"
    }

    /**
     * Held so that destroy and reportPlayTime can reach the player; it stays null for image ads.
     */
    private var videoAdView: SplashVideoView? = null

    override fun addTitleView() {
        //开屏有文字描述
        addAdTextView()
    }

    override fun createPortraitMediaView(width: Int, height: Int): View {
        return if (Utils.isVideoAd(adData.picUrl)) {
            //视频
            AdLogUtils.i(TAG, "video")
            createVideoView()
        } else {
            //图片
            createImageView(width, height, false)
        }
    }

    override fun addExtraInfoView() {
        addCallToActionView()
    }

    override fun destroy() {
        // The player is released before the base class tears down the rest of the view.
        videoAdView?.release()
        super.destroy()
    }

    override fun createFullScreenMediaView(width: Int, height: Int): View {
        return if (Utils.isVideoAd(adData.picUrl)) {
            //视频
            AdLogUtils.i(TAG, "video")
            createVideoView()
        } else {
            createImageView(width, height, true)
        }
    }

    private fun createImageView(width: Int, height: Int, full: Boolean): View {
        val imgView = ImageView(context)
        // CENTER_CROP fills the view and crops the image edges where the aspect ratios differ.
        imgView.scaleType = ImageView.ScaleType.CENTER_CROP
        Glide.with(context).load(adData.picUrl).into(imgView)
        AdLogUtils.i(TAG, "addImageMediaView width = $width, height = $height")
        imgView.setOnClickListener {
            onAdClick()
        }
        return imgView
    }

    private fun createVideoView(): View {
        val videoView = SplashVideoView(context)
        videoAdView = videoView
        // The video source is storeUri, even though picUrl decided that this is a video ad;
        // listeners and the click handler are attached only when play reports success.
        val playSuccess = videoView.play(adData.storeUri)
        if (playSuccess) {
            videoView.setPlayListener(object : VideoPlayListener {
                override fun onPlayEnd() {
                    AdLogUtils.d(TAG, "play video end. ${adData.picUrl}")
                    endShow()
                }

                override fun onPlayError(what: Int, extra: Int) {
                    val extraMsg = "play video error! ${adData.picUrl}"
                    AdLogUtils.d(TAG, extraMsg)
                    destroy()
                    AppOpenAdDispatcher.dispatchAdError(1, what, extraMsg)
                }

                override fun onPlayStart() {
                    startCountdown()
                }

            })

            videoView.getVideoView()?.setOnClickListener { onAdClick() }
        }
        return videoView.getVideoView()
    }

    private fun startCountdown() {
        //开始播放时和2s后各上报一次
        reportPlayTime(0L)
        // If countDownHandler is null, only the zero-point report is sent.
        countDownHandler?.postDelayed(Runnable {
            reportPlayTime(2 * 1000L)
        }, 2 * 1000L)
    }

    private fun reportPlayTime(timePoint: Long) {
        // Once the show has ended, for example through a click within the first 2 s, the delayed
        // report is dropped.
        if (endShow) return
        if (videoAdView?.getVideoView() != null) {
            EventReportUtils.reportPlay(
                MixAppOpenAd(adData),
                IAdEntity.TRACK_TYPE_VIDEO_START.toString(),
                timePoint.toString()
            )
        }
    }

    private fun onAdClick() {
        AdLogUtils.i(TAG, "onAdClick")
        //检查点击区域合法性
        val checkRet = AcsAdUtils.checkClickAble(adData)
        // Only errCode 0 counts as a valid click; any other result is just logged.
        if (checkRet.errCode == 0) {
            AdLogUtils.i(TAG, "click open ad!")
            endShow()
            // The show ends first and the click action runs 100 ms later; exceptions from the
            // action are logged and not rethrown.
            postDelayed(Runnable {
                try {
                    val actionTemplateDelegate = AppOpenAdDispatcher.getMixAdActionTemplateDelegate()

                    MixAdClickActionUtil.onMixAdClick(context, "2", adData, actionTemplateDelegate, false)
                    AppOpenAdDispatcher.dispatchAdClick(1)
                } catch (e: Exception) {
                    AdLogUtils.e(TAG, e)
                }
            }, 100L)
        } else {
            AdLogUtils.e(TAG, "open ad can not click!")
        }
    }

}
