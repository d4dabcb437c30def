/*
 * Keeps the latest retry rules pushed from cloud config and answers how many retries a host gets.
 */
package com.heytap.okhttp.extension.retry

import com.heytap.nearx.cloudconfig.CloudConfigCtrl

class RetryLogic() {


    @Volatile
    private var hasInit: Boolean = false

    private var list: List<RetryEntity>? = null


    /**
     * Only the first call subscribes. Setting hasInit inside the synchronized block stops
     * concurrent callers from subscribing twice, and later calls are ignored.
     */
    fun setCloudConfigCtrl(cloudConfigCtrl: CloudConfigCtrl) {

        if (!hasInit) {
            synchronized(this) {
                if (hasInit) {
                    return
                } else {
                    hasInit = true
                }
            }
            cloudConfigCtrl.create(RetryUpdate::class.java).urlOb.subscribe {
                list = it
            }
        }

    }


    /**
     * Returns the count of the first rule whose retryUrl equals host, clamped to 0..2: "5" gives
     * 2, "-1" gives 0, and unparseable text gives 1. No rules or no match gives 0.
     */
    fun isRetry(host: String): Int {
        list?.let {
            for (entity in it) {
                if (entity.retryUrl == host) {
                    var retryCount = 0
                    try {
                        retryCount = entity.retryCount.toInt()

                    } catch (e: Exception) {
                        return 1
                    }
                    return if (retryCount < 0) 0
                    else if (retryCount > 2) 2 else retryCount
                }
            }
        }
        return 0

    }


}
