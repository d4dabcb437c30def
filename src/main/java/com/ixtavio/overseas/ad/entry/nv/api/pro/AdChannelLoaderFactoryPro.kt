/*
 * Maps a numeric channel code from the strategy protocol to the loader that fetches ads from that
 * source. The in-house ad server uses the mix loader, and six third-party networks each have their
 * own. Every call logs the requested channel first.
 */
package com.ixtavio.overseas.ad.entry.nv.api.pro

import com.ixtavio.overseas.ad.api.pro.BaseChannelLoaderPro
import com.ixtavio.overseas.ad.api.utils.OverseasAdLoaderLogger
import com.ixtavio.overseas.ad.biz.mix.api.pro.MixChannelLoaderPro
import com.ixtavio.overseas.ad.biz.mix.api.pro.UnSupportChannelLoader
import com.ixtavio.overseas.ad.biz.strategy.proto.Channel
import com.ixtavio.overseas.ad.third.api.pro.AdMobChannelLoader
import com.ixtavio.overseas.ad.third.api.pro.AppLovinChannelLoader
import com.ixtavio.overseas.ad.third.api.pro.FacebookChannelLoader
import com.ixtavio.overseas.ad.third.api.pro.MyTargetChannelLoader
import com.ixtavio.overseas.ad.third.api.pro.PangleChannelLoader
import com.ixtavio.overseas.ad.third.api.pro.VungleChannelLoader

object AdChannelLoaderFactoryPro {

    private const val TAG = "AdChannelLoaderFactoryPro"


    fun getChannelLoader(channel: Int): BaseChannelLoaderPro<*, *, *> {

        OverseasAdLoaderLogger.d(TAG,"channel  = $channel")

        // Known channels return shared singleton loader objects. Any unrecognized value gets a new
        // UnSupportChannelLoader built with that code on each call, so callers never receive null.
        return when (channel) {

            Channel.ADSERVER.value -> MixChannelLoaderPro

            Channel.GOOGLE.value -> AdMobChannelLoader

            Channel.PANGLE.value -> PangleChannelLoader

            Channel.VUNGLE.value -> VungleChannelLoader

            Channel.FACEBOOK.value -> FacebookChannelLoader

            Channel.MYTARGET.value -> MyTargetChannelLoader

            Channel.APPLOVIN.value -> AppLovinChannelLoader

            else -> UnSupportChannelLoader(channel)
        }
    }

}
