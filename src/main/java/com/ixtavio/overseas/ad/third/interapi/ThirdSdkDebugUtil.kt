/*
 * Opens the vendor debugging tool for a given ad channel: the AppLovin mediation debugger or the
 * AdMob ad inspector. Failures and unsupported channels are logged and shown to the user as a
 * short toast posted on the main thread.
 */
package com.ixtavio.overseas.ad.third.interapi

import android.content.Context
import android.widget.Toast
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkSettings
import com.google.android.gms.ads.AdInspectorError
import com.google.android.gms.ads.MobileAds
import com.ixtavio.ad.overseas.base.utils.ContextHelper
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.biz.strategy.proto.Channel
import com.ixtavio.overseas.ad.cmn.base.delegate.AdStrategyDelegate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object ThirdSdkDebugUtil {

    @JvmStatic
    fun debug(context: Context?, channel: Int?) {
        AdLogUtils.i("DebugUtil", "debugThirdSdk ====> context:$context channel:$channel")
        // A null or unmatched channel falls to the else branch.
        when (channel) {
            Channel.APPLOVIN.value -> {
                showAppLovinDebugger(context)
            }

            Channel.GOOGLE.value -> {
                try {
                    // A null context throws here and is caught below, which shows the exception
                    // message as a toast.
                    MobileAds.openAdInspector(context!!) { adError: AdInspectorError? ->
                        AdLogUtils.e("DebugUtil", "debugThirdSdk ====> debug adMob err,AdInspectorError:$adError")
                        // The inspector reports its error through this callback, and the code and
                        // message are shown in a toast.
                        val errCode = adError?.code
                        val errMsg = adError?.message
                        showErrorToast("code:$errCode,errMsg:$errMsg")
                    }
                } catch (t: Throwable) {
                    AdLogUtils.e("DebugUtil", "debugThirdSdk ====> debug adMob err", t)
                    showErrorToast(t.message ?: "")
                }
            }

            else -> {
                "debugThirdSdk ====> no channel debug tool!!  $channel".apply {
                    AdLogUtils.e("DebugUtil", this)
                    showErrorToast(this)
                }
            }
        }
    }

    private fun showErrorToast(msg: String) {
        // Posts to the main dispatcher so the toast can be requested from any thread. It always
        // uses the application context, not the caller's.
        CoroutineScope(Dispatchers.Main).launch {
            Toast.makeText(ContextHelper.getAppContext(), msg, Toast.LENGTH_SHORT).show()
        }
    }

    private fun showAppLovinDebugger(context: Context?) {
        try {
            // Falls back to the application context when no context is passed.
            val realContext = context ?: ContextHelper.getAppContext()
            // Shows one debugger for each AppLovin entry in the channel map. If the delegate or
            // its map is null, nothing is shown and no toast appears.
            AdStrategyDelegate.getDelegate()?.getChannelAppInfoDataMap()?.values?.forEach {
                if (it.channel == Channel.APPLOVIN.value) {
                    AppLovinSdk.getInstance(it.appId, AppLovinSdkSettings(realContext), realContext)
                        .showMediationDebugger()
                }
            }
        } catch (t: Throwable) {
            "debugThirdSdk ====> debugMax err".apply {
                AdLogUtils.e("DebugUtil", this, t)
                showErrorToast(t.message ?: "")
            }
        }
    }
}
