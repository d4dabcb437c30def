/*
 * Lets callers configure throttling of transfer speed: each setter validates its argument, then
 * writes it into the shared speedManager and, for percentage limits, asks the owned speedDetector
 * to refresh its full-speed figure. A percentage limit writes 0 to the matching absolute speed,
 * and an upper bound writes 1.0 to the matching percentage, so the last call of either kind sets
 * both values. Listener registration turns the caller's interval into milliseconds and hands it to
 * the same detector. The enableSpeedLimit flag is only stored and reported here.
 */
package com.heytap.okhttp.extension.speed

import com.heytap.common.iinterface.SpeedListener
import java.util.concurrent.TimeUnit

class SpeedDispatcher constructor(internal val speedManager: SpeedManager) {

    /**
     * One detector for the life of the dispatcher, built over the same speedManager instance that
     * the setters below configure, and exposed through getSpeedDetector.
     */
    private val speedDetector = SpeedDetector(null, 1L, speedManager)
    private var enableSpeedLimit = false

    fun enableSpeedLimit(enableSpeedLimit: Boolean) {
        this.enableSpeedLimit = enableSpeedLimit
    }

    fun enableSpeedLimit(): Boolean = enableSpeedLimit

    fun getSpeedDetector(): SpeedDetector = speedDetector

    fun registerSpeedListener(listener: SpeedListener, sampleRatio: Int, timeUnit: TimeUnit): Boolean {
        if (sampleRatio <= 0) {
            throw IllegalArgumentException("sample ratio must larger than 0")
        }
        // For example, sampleRatio 2 with SECONDS gives 2000 ms. convert truncates, so 500
        // NANOSECONDS gives 0 ms even though the ratio passed the check.
        val intervalMillis = TimeUnit.MILLISECONDS.convert(sampleRatio.toLong(), timeUnit)
        return speedDetector.registerSpeedListener(listener, intervalMillis)
    }

    fun unregisterSpeedListener() {
        speedDetector.unregisterSpeedListener()
    }

    /**
     * @param percent must between 0~1
     */
    fun setDownSpeedLimit(percent: Double) {
        // 0 is rejected and exactly 1 is accepted.
        if (percent <= 0 || percent > 1) {
            throw IllegalArgumentException("Percentage must be between 0~1")
        }
        speedManager.setDownLimit(percent)
        // Writes 0 to the down speed that setDownSpeedUpperBound sets, so this percentage mode
        // replaces any earlier upper bound.
        speedManager.setDownSpeed(0)
        speedDetector.updateFullDownSpeed()
    }

    /**
     * @param percent must between 0~1
     */
    fun setDownSpeedLimit(percent: Double, baseFullDownSpeed: Long) {
        if (percent <= 0 || percent > 1) {
            throw IllegalArgumentException("Percentage must be between 0~1")
        }
        speedManager.setDownLimit(percent)
        speedManager.setDownSpeed(0)
        // Same as the overload above, but the detector is given the caller's base full speed
        // instead of refreshing on its own.
        speedDetector.updateFullDownSpeed(baseFullDownSpeed)
    }

    /**
     * @param speed the most speed user can use
     */
    fun setDownSpeedUpperBound(speed: Long) {
        // 0 passes this check, unlike in the lower-bound setters.
        if (speed < 0) {
            throw IllegalArgumentException("speed must be lager than 0")
        }
        speedManager.setDownSpeed(speed)
        // Resets the percentage to 1.0, so an earlier setDownSpeedLimit percentage no longer
        // applies.
        speedManager.setDownLimit(1.0)
    }

    /**
     * @param speed the least speed user can use
     */
    fun setDownSpeedLowerBound(speed: Long) {
        if (speed <= 0) {
            throw IllegalArgumentException("speed must be lager than 0")
        }
        // Changes only the minimum and leaves the limit and the upper speed as they were.
        speedManager.setMinDownSpeed(speed)
    }

    /**
     * @param percent must between 0~1
     */
    fun setUpSpeedLimit(percent: Double) {
        if (percent <= 0 || percent > 1) {
            throw IllegalArgumentException("Percentage must be between 0~1")
        }
        speedManager.setUpLimit(percent)
        speedManager.setUpSpeed(0)
        speedDetector.updateFullUpSpeed()
    }

    /**
     * @param percent must between 0~1
     */
    fun setUpSpeedLimit(percent: Double, baseFullUpSpeed: Long) {
        if (percent <= 0 || percent > 1) {
            throw IllegalArgumentException("Percentage must be between 0~1")
        }
        speedManager.setUpLimit(percent)
        speedManager.setUpSpeed(0)
        speedDetector.updateFullUpSpeed(baseFullUpSpeed)
    }

    /**
     * @param speed the most speed user can use
     */
    fun setUpSpeedUpperBound(speed: Long) {
        if (speed < 0) {
            throw IllegalArgumentException("speed must be lager than 0")
        }
        speedManager.setUpSpeed(speed)
        speedManager.setUpLimit(1.0)
    }

    /**
     * @param speed the least speed user can use
     */
    fun setUpSpeedLowerBound(speed: Long) {
        if (speed <= 0) {
            throw IllegalArgumentException("speed must be lager than 0")
        }
        // Mirrors setDownSpeedLowerBound on the upload side.
        speedManager.setMinUpSpeed(speed)
    }
}
