/*
 * Returns how many retries a host gets, using an entity list that a cloud-config observable fills
 * in. setCloudConfigCtrl must run first; until the list arrives, every host gets 0.
 */
package com.heytap.retry

import com.heytap.nearx.cloudconfig.CloudConfigCtrl

@Deprecated(message = "move to okhttp3_extension module", replaceWith = ReplaceWith(expression = "com.heytap.okhttp.extension.retry.RetryLogic", imports = []))
class RetryLogic {

    private var list: List<RetryEntity>? = null

    @Volatile
    private var hasInit = false

    fun setCloudConfigCtrl(cloudConfigCtrl: CloudConfigCtrl) {
        if (!hasInit) {
            // Only the first caller subscribes, and the flag is rechecked under the lock. Later
            // calls return without using their controller.
            synchronized(this) {
                if (hasInit) {
                    return
                }
                hasInit = true
            }

        } else {
            return
        }

        cloudConfigCtrl.create(RetryUpdate::class.java).getUrlOb()
                .subscribe { list = it }

    }

    fun isRetry(host: String): Int {
        list?.forEach { entity ->
            if (entity.retryUrl == host) {
                val retryCount = try {
                    entity.retryCount.toInt()
                } catch (e: Exception) {
                    // An unparsable count gives 1 retry. Parsed counts are clamped to 0..2, so "5"
                    // gives 2 and "-1" gives 0.
                    return 1
                }

                // negative counts disable retry, larger ones are capped at 2
                return when {
                    retryCount < 0 -> 0
                    retryCount > 2 -> 2
                    else -> retryCount
                }
            }
        }
        return 0

    }
}
