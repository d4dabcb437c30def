/*
 * Runs the Google User Messaging Platform consent check for users in a GDPR region and reports the
 * outcome through one UmpCallback. checkUMP refreshes the consent info, then loadForm loads the
 * form and shows it only when consent is required. Outside GDPR regions, or when no form is
 * available or needed, the callback reports success without a dialog. reset clears the stored
 * consent state so that the next check starts over.
 */
package com.ixtavio.overseas.ad.third.api

import android.app.Activity

import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.ixtavio.ad.overseas.base.utils.AdRegionUtil
import com.ixtavio.cmn.biz.ext.RegionTool
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.cmn.base.AppManager

object UMP {

    private const val TAG = "UMP"



    /**
     * The callback may be null, in which case the check still runs but its result is dropped; each
     * branch ends in a single onShow call once the SDK answers.
     */
    @JvmStatic
    fun checkUMP(activity: Activity, callback: UmpCallback?) {


        // The region comes from RegionTool and is judged by AdRegionUtil; only a GDPR region
        // triggers the consent request.
        if (AdRegionUtil.isGdprRegion(RegionTool.getRegion(activity))) {
            val consentRequestParam = getConsentRequestParam(activity)

            val consentInformation = UserMessagingPlatform.getConsentInformation(activity)
            AdLogUtils.i(
                TAG, " checkUMP  !!!  getConsentInformation --> informationConsentStatus:" +
                        "${consentInformation.consentStatus} " +
                        "isConsentFormAvailable:${consentInformation.isConsentFormAvailable}  "
            )

            // Both listeners run after the asynchronous update, so form availability is read again
            // inside the success listener rather than reusing the value logged above.
            consentInformation.requestConsentInfoUpdate(
                activity,
                consentRequestParam, {
                    val isConsentFormAvailable = consentInformation.isConsentFormAvailable
                    val errMsg = "checkUMP  !!! onConsentInfoUpdateSuccess  " +
                            "informationConsentStatus:${consentInformation.consentStatus} " +
                            "isConsentFormAvailable:${isConsentFormAvailable}"
                    AdLogUtils.i(TAG, errMsg)

                    if (isConsentFormAvailable) {
                        loadForm(activity, consentInformation, callback)
                    } else {
                        // No form to show is reported as success with showDialog false.
                        callback?.onShow(true, false, errMsg)
                    }

                }, {

                    val errMsg =
                        "checkUMP  !!! onConsentInfoUpdateFailure :${it.errorCode} :${it.message}"
                    AdLogUtils.e(TAG, errMsg)
                    // An update failure reports success false and no dialog, with the SDK error
                    // code and message in msg.
                    callback?.onShow(false, false, errMsg)

                })


        } else {
            AdLogUtils.i(TAG, " checkUMP  !!!  not GDPR ")
            callback?.onShow(
                true,
                false,
                " checkUMP  !!!  not GDPR "
            )
            return
        }


    }


    /**
     * Builds request parameters that mark the user as not under the age of consent; no other
     * options are set.
     */
    private fun getConsentRequestParam(activity: Activity): ConsentRequestParameters {

        AppManager.getInstance().appId
        AppManager.getInstance().isRelease()

        return ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()
    }


    /**
     * isReload is false on the call from checkUMP and true on the recursive call from the dismiss
     * listener.
     */
    private fun loadForm(
        activity: Activity,
        consentInformation: ConsentInformation,
        callback: UmpCallback?,
        isReload: Boolean = false
    ) {

        AdLogUtils.i(
            TAG, " loadForm  !!!  informationConsentStatus:" +
                    "${consentInformation.consentStatus} " +
                    "isConsentFormAvailable:${consentInformation.isConsentFormAvailable}  "
        )
        UserMessagingPlatform.loadConsentForm(
            activity,
            {
                val errMsg = "loadForm !!! OnConsentFormLoadSuccess informationConsentStatus:" +
                        "${consentInformation.consentStatus} " +
                        "isConsentFormAvailable:${consentInformation.isConsentFormAvailable}  "

                AdLogUtils.i(TAG, errMsg)
                // The form is shown only when the status is REQUIRED; any other status is reported
                // as success without a dialog.
                if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {

                    // Consent info is fetched again from UserMessagingPlatform in the dismiss
                    // listener, so the logged status and any reload use the state after the user's
                    // choice.
                    it.show(activity) { formError ->
                        val informationActivity =
                            UserMessagingPlatform.getConsentInformation(activity)
                        val errorMgs =
                            "loadForm !!!  OnConsentFormDismissed informationConsentStatus:" +
                                    "${informationActivity.consentStatus} " +
                                    "isConsentFormAvailable:${informationActivity.isConsentFormAvailable}  "

                        AdLogUtils.i(TAG, errorMgs)

                        if (formError != null) {

                            AdLogUtils.i(
                                TAG, "loadForm !!!  OnConsentFormDismissed  error code:" +
                                        "${formError.errorCode} errMsg:${formError.message} "
                            )
                            // Dismissed with an error: load the form again, once; a second error
                            // ends the check as failed.
                            if (isReload) {
                                callback?.onShow(false, false, errorMgs)
                            } else {
                                loadForm(activity, informationActivity, callback, true)
                            }
                        } else {
                            // A dismissal without error counts as success with showDialog true,
                            // whatever choice the user made.
                            callback?.onShow(true, true, errorMgs)
                        }
                    }


                } else {
                    callback?.onShow(
                        true,
                        false,
                        errMsg
                    )
                }
            }, {

                val errMsg =
                    "loadForm !!! OnConsentFormLoadFailure:  informationConsentStatus:" +
                            "${consentInformation.consentStatus} " +
                            "isConsentFormAvailable:${consentInformation.isConsentFormAvailable}  "
                AdLogUtils.i(TAG, errMsg)
                // A load failure reports success false; msg holds the current consent status and
                // form availability.
                callback?.onShow(
                    false,
                    false,
                    errMsg
                )
            }
        )

    }


    /**
     * success tells whether the check ended without an error, showDialog whether a form was shown
     * and dismissed, and msg carries the log text of the branch taken.
     */
    interface UmpCallback {
        fun onShow(success: Boolean, showDialog: Boolean, msg: String)
    }


    /**
     * Clears the consent state kept by the UMP SDK and then logs the resulting status.
     */
    @JvmStatic
    fun reset(context: Activity) {

        AdLogUtils.i(TAG, "reset  !!!")
        val consentInformation = UserMessagingPlatform.getConsentInformation(context)

        consentInformation.reset()

        AdLogUtils.i(
            TAG, "reset  !!!   " +
                    "informationConsentStatus:${consentInformation.consentStatus} " +
                    "isConsentFormAvailable:${consentInformation.isConsentFormAvailable}"
        )

    }
}
