/*
 * Resolves the init config for one ad channel. It first takes the entity SdkInitConfigRepo returns
 * for that channel. When that is null, it builds a fallback SdkInitConfigEntity from a
 * comma-separated country-code string fixed per channel in the when. Channel values the when does
 * not match get an empty string, so with no stored entity the method returns null for them.
 * PreloadCloudConfig saves subscription results into the same repo, so a call made before such a
 * save gets the built-in fallback.
 */
package com.ixtavio.overseas.ad.strategy.interapi.cloudconfig

import android.content.Context
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.api.utils.OvAdInitLogger
import com.ixtavio.overseas.ad.biz.strategy.proto.Channel
import com.ixtavio.overseas.ad.strategy.interapi.cloudconfig.entity.SdkInitConfigEntity

object CloudConfigInitUtil {

    fun getConfigForChannel(context: Context, channel: Int): SdkInitConfigEntity? {
        val tag = "OVERSEAS_AD:SDK_INIT:CloudConfigInitUtil"
        val cacheFromCloud: SdkInitConfigEntity? = SdkInitConfigRepo.getConfig(channel)
        // Set before the fallback is applied, so the log shows whether the returned entity came
        // from the repo or was built here.
        var configFromCloud = cacheFromCloud != null
        var sdkInitConfigEntity = cacheFromCloud
        //兼容处理一下,如果拉云控缓存为空的情况, 使用内置的国家列表来降级兼容一下
        val listCountryInString: String = when (channel) {
            Channel.GOOGLE.value -> {
                "RU,OC,CN,US,CA,PR"
            }
            Channel.FACEBOOK.value -> {
                "RU,OC,CN,US,CA,PR,AT,BE,CH,CZ,DE,DK,EE,ES,FI,FR,GB,GR,HR,HU,IE,LT,LU,LV,MD,ME,MK,NL,NO,PL,PT,RO,RS,SE,SL,SK,TR,IT,BG,BA,CY,BY,UA,AL"
            }
            // These three channel values share one list.
            Channel.ADSERVER.value, Channel.MYTARGET.value, Channel.APPLOVIN.value -> {
                "OC,CN,US,CA,PR,AT,BE,CH,CZ,DE,DK,EE,ES,FI,FR,GB,GR,HR,HU,IE,LT,LU,LV,MD,ME,MK,NL,NO,PL,PT,RO,RS,SE,SL,SK,TR,IT,BG,BA,CY,BY,UA,AL"
            }
            Channel.PANGLE.value -> {
                "RU,IN,OC,CN,US,CA,PR,AT,BE,CH,CZ,DE,DK,EE,ES,FI,FR,GB,GR,HR,HU,IE,LT,LU,LV,MD,ME,MK,NL,NO,PL,PT,RO,RS,SE,SL,SK,TR,IT,BG,BA,CY,BY,UA,AL"
            }
            Channel.VUNGLE.value -> {
                "RU,OC,CN,US,CA,PR,AT,BE,CH,CZ,DE,DK,EE,ES,FI,FR,GB,GR,HR,HU,IE,LT,LU,LV,MD,ME,MK,NL,NO,PL,PT,RO,RS,SE,SL,SK,TR,IT,BG,BA,CY,BY,UA,AL"
            }
            else -> {
                ""
            }
        }
        // The isNotEmpty check leaves unmatched channels at null rather than giving them an entity
        // with an empty country string.
        if (sdkInitConfigEntity == null && listCountryInString.isNotEmpty())
            // The channel number is stored as its decimal text, so channel 3 becomes "3".
            sdkInitConfigEntity = SdkInitConfigEntity(channel.toString(), listCountryInString)

        // The string is only built when ad logging is open.
        if (AdLogUtils.isAdLogOpen()) {
            OvAdInitLogger.d(
                tag, "channel:" + channel + " " + Channel.fromValue(channel) + ", configFromCloud:" +
                    configFromCloud + " sdkInitConfigEntity :" + sdkInitConfigEntity
            )
        }

        return sdkInitConfigEntity
    }


}
