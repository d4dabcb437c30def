/*
 * Reports whether the foreground activity is a full-screen ad by combining the third-party and mix
 * ad checkers, and logs both results before answering.
 */
package com.ixtavio.overseas.ad.entry.api.delegate

import com.ixtavio.overseas.ad.api.delegate.ITopActivityCheckDelegate
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.biz.mix.interapi.FullScreenMixAdCheckUtil
import com.ixtavio.overseas.ad.third.interapi.FullScreenThirdAdCheckUtil

/**
 * 检查当前Activity上是否有AD
 */
object TopActivityCheckDelegateImpl : ITopActivityCheckDelegate{

    private const val TAG = "TopActivityAdsDelegateImpl"

    override fun topActivityIsAd(): Boolean {
        val isThirdAd = FullScreenThirdAdCheckUtil.topActivityIsAd()
        val isMixAd = FullScreenMixAdCheckUtil.topActivityIsAd()

        AdLogUtils.d(TAG,"FullScreenThirdAdCheckUtil："+ isThirdAd
                +"  FullScreenMixAdCheckUtil : "+ isMixAd)

        // The return queries both checkers again instead of reusing the logged values, and it
        // stops after the third-party check when that is already true.
        return FullScreenThirdAdCheckUtil.topActivityIsAd() || FullScreenMixAdCheckUtil.topActivityIsAd()
    }

}
