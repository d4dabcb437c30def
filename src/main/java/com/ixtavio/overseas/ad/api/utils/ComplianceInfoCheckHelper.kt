/*
 * Decides whether ad compliance labelling applies and prepares ad-label text views for it.
 * needCheckComplianceInfo returns true only when RegionTool reports the app context's region as
 * RU, compared ignoring case, and false when there is no app context. setAdLogoTvInfo shows the
 * view and sets it to the Russian ad label. When both erid and url are non-empty, a click opens
 * RussiaAdTipDialogInstance's dialog, passing one of the three placement constants.
 */
package com.ixtavio.overseas.ad.api.utils

import android.content.Context
import android.content.res.Configuration
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.ixtavio.ad.overseas.base.utils.ContextHelper
import com.ixtavio.cmn.biz.ext.RegionTool
import com.ixtavio.overseas.ad.cmn.base.R
import com.ixtavio.overseas.ad.cmn.base.utils.NoDoubleClickListener
import java.util.Locale

object ComplianceInfoCheckHelper {

    private const val tag = "ComplianceInfoCheckHelper"

    private const val REGION_RUSSIA = "RU"


    /**
     * 固定对话弹窗在AdLogoTv的上方
     */
    const val FIXED_DIALOG_ON_ANCHORVIEW_UP = 1

    /**
     * 固定对话弹窗在AdLogoTv的下方
     */
    const val FIXED_DIALOG_ON_ANCHORVIEW_DOWN = 2

    /**
     * 根据屏幕大小自动计算对话弹跳窗位置
     */
    const val CALCULATE_DIALOG_LOCATION = 3

    /**
     * Caches the Russian label; empty means not yet resolved, so if both lookups return empty the
     * resources are read again on the next call.
     */
    private var adTextOfRussian = ""
    private fun getAdLabelForRu(context: Context): String {
        if (!TextUtils.isEmpty(adTextOfRussian)) {
            return adTextOfRussian
        }
        // Copies the configuration and overrides only its locale, so the ru string is read
        // whatever the device language, without changing the given context.
        val configuration = Configuration(context.resources.configuration)
        val russianLocale = Locale("ru")
        configuration.setLocale(russianLocale)
        val ruContext = context.createConfigurationContext(configuration)
        var adAdLable = ruContext.resources.getString(R.string.ad_ad_lable)
        if (adAdLable.isNullOrEmpty()) {
            adAdLable = context.getString(R.string.ad_ad_lable)
        }
        adTextOfRussian = adAdLable
        return adAdLable
    }

    @JvmStatic
    fun needCheckComplianceInfo(): Boolean {
        val context = ContextHelper.getAppContext()
        return context?.let {
            REGION_RUSSIA.equals(RegionTool.getRegion(it), true)
        } ?: false
    }

    @JvmStatic
    @JvmOverloads
    fun setAdLogoTvInfo(tv: View?, erid: String?, url: String?, dialogLocationTag: Int = CALCULATE_DIALOG_LOCATION) {
        try {
            if (tv is TextView) {
                tv.visibility = View.VISIBLE
                // Runs after the view is made visible, so a missing context returns early and
                // leaves it visible with its old text.
                val context = tv.context ?: ContextHelper.getAppContext() ?: return
                tv.text = getAdLabelForRu(context)
                if (!erid.isNullOrEmpty() && !url.isNullOrEmpty()) {
                    tv.setOnClickListener(object : NoDoubleClickListener() {
                        override fun onNoDoubleClick(v: View) {
                            RussiaAdTipDialogInstance.showRussiaAdTipDialog(
                                tv.context,
                                tv,
                                erid,
                                url,
                                dialogLocationTag
                            )
                        }
                    })
                }
            }
        } catch (e: Exception) {
            AdLogUtils.e(tag, e)
        }
    }
}
