/*
 * Float-based math, clamping and random-number helpers in a singleton object. The Float wrappers
 * widen their arguments to Double for java.lang.Math or kotlin.math and narrow the result back to
 * Float. The plain random overloads and randomInt draw from one shared Random that randomSeed
 * reseeds. The two weighted pickers each create a fresh Random per call, so seeding never affects
 * them.
 */
package com.heytap.common.util

import com.heytap.common.iinterface.IWeight
import java.util.Random
import kotlin.math.pow
import kotlin.math.sqrt

object MathUtils {

    fun log(a: Float): Float {
        return Math.log(a.toDouble()).toFloat()
    }

    fun exp(a: Float): Float {
        return Math.exp(a.toDouble()).toFloat()
    }

    fun pow(a: Float, b: Float): Float {
        return a.toDouble().pow(b.toDouble()).toFloat()
    }

    fun dist(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        val diffX = x2 - x1
        val diffY = y2 - y1
        return sqrt((diffX * diffX + diffY * diffY).toDouble()).toFloat()
    }

    fun dist(x1: Float, y1: Float, z1: Float, x2: Float, y2: Float, z2: Float): Float {
        val diffX = x2 - x1
        val diffY = y2 - y1
        val diffZ = z2 - z1
        return sqrt((diffX * diffX + diffY * diffY + diffZ * diffZ).toDouble()).toFloat()
    }

    fun mag(a: Float, b: Float): Float {
        return sqrt((a * a + b * b).toDouble()).toFloat()
    }

    fun mag(a: Float, b: Float, c: Float): Float {
        return sqrt((a * a + b * b + c * c).toDouble()).toFloat()
    }

    fun radians(degrees: Float): Float {
        return degrees * DEG_TO_RAD
    }

    fun degrees(radians: Float): Float {
        return radians * RAD_TO_DEG
    }

    fun acos(value: Float): Float {
        return Math.acos(value.toDouble()).toFloat()
    }

    fun asin(value: Float): Float {
        return Math.asin(value.toDouble()).toFloat()
    }

    fun atan(value: Float): Float {
        return Math.atan(value.toDouble()).toFloat()
    }

    fun atan2(a: Float, b: Float): Float {
        return Math.atan2(a.toDouble(), b.toDouble()).toFloat()
    }


    fun tan(angle: Float): Float {
        return Math.tan(angle.toDouble()).toFloat()
    }

    fun random(max: Int): Int {
        // nextFloat is below 1, but the Float product can still round up to max, and that case is
        // folded to max - 1. With max 10 and a draw of 0.95, value is 9.
        val value = (sRandom.nextFloat() * max).toInt()
        return if (value == max) max - 1 else value
    }

    fun randomInt(max: Int): Int {
        // Delegates to Random.nextInt, so the result lies in 0 until max and max must be positive.
        return sRandom.nextInt(max)
    }

    fun random(start: Int, stop: Int): Int {
        // An empty or reversed range returns start without drawing. Otherwise the draw is
        // truncated: start 5, stop 10 and a draw of 0.5 give 2.5 + 5, which becomes 7.
        return if (start < stop) {
            (sRandom.nextFloat() * (stop - start) + start).toInt()
        } else start
    }

    fun random(max: Float): Float {
        return sRandom.nextFloat() * max
    }

    fun random(start: Float, stop: Float): Float {
        return if (start >= stop) start else start + sRandom.nextFloat() * (stop - start)
    }

    /**
     * Affects only calls that use sRandom; randomByWeight and randomByIntWeight build their own
     * Random.
     */
    fun randomSeed(seed: Long) {
        sRandom.setSeed(seed)
    }

    fun <T : IWeight> randomByWeight(weightArr: List<T>?): T? {
        if (weightArr.isNullOrEmpty()) {
            return null
        }
        var sum = 0
        val inds = Array(weightArr.size) { intArrayOf(0, 0) }
        for ((i, v) in weightArr.withIndex()) {
            // Negative weights are lifted to 0 before summing, and inds keeps each index with its
            // running total. Weights 2, 0, 3 give totals 2, 2, 5, so a draw of 1 or 2 picks index
            // 0 and 3 to 5 picks index 2.
            sum += max(0, v.weight())
            inds[i][0] = i
            inds[i][1] = sum
        }

        // rand is in 1..sum, so a zero-weight entry is never chosen. The first entry whose running
        // total is at least rand is chosen. With all weights zero, sum is 0 and rand is 0, which
        // selects the first element.
        val rand = if (sum > 0) Random().nextInt(sum) + 1 else 0
        for (ind in inds) {
            if (rand <= ind[1]) {
                return weightArr[ind[0]]
            }
        }
        return weightArr[0]
    }

    /**
     * 根据int权重返回随机权重索引，示例 {@code int[] arr = new int[]{1, 0, 0};}，必然返回0
     * @param weightArr 权重数组
     */
    fun randomByIntWeight(weightArr: IntArray): Int {
        // Unlike randomByWeight, weights are summed as given, without lifting negatives to 0;
        // weights 1, 3 give running totals 1, 4.
        var sum = 0
        val inds = Array(weightArr.size) { intArrayOf(0, 0) }
        for ((i, v) in weightArr.withIndex()) {
            sum += v
            inds[i][0] = i
            inds[i][1] = sum
        }

        // sum must be positive, since Random.nextInt rejects a bound of zero or less. With totals
        // 1, 4, a draw of 1 returns index 0 and 2 to 4 return index 1.
        val rand = Random().nextInt(sum) + 1
        for (ind in inds) {
            if (rand <= ind[1]) {
                return ind[0]
            }
        }
        return inds[0][0]
    }

    fun abs(v: Float): Float {
        return if (v > 0) v else -v
    }

    fun abs(v: Int): Int {
        return if (v > 0) v else -v
    }

    fun constrain(amount: Float, low: Float, high: Float): Float {
        var amount = amount
        // low is tested first, so when low exceeds high, values below low return low and all
        // others return high.
        if (amount < low) {
            amount = low
        } else if (amount > high) {
            amount = high
        }
        return amount
    }

    fun constrain(amount: Int, low: Int, high: Int): Int {
        var amount = amount
        if (amount < low) {
            amount = low
        } else if (amount > high) {
            amount = high
        }
        return amount
    }

    fun constrain(amount: Long, low: Long, high: Long): Long {
        var amount = amount
        if (amount < low) {
            amount = low
        } else if (amount > high) {
            amount = high
        }
        return amount
    }

    fun lerp(start: Float, stop: Float, amount: Float): Float {
        // amount is not clamped: 0 gives start, 1 gives stop, and 2 extrapolates past stop.
        return start + (stop - start) * amount
    }

    fun map(minStart: Float, minStop: Float, maxStart: Float, maxStop: Float, value: Float): Float {
        // Maps value linearly from minStart..minStop onto maxStart..maxStop, so map(0, 10, 100,
        // 200, 5) gives 150. Equal minStart and minStop divide by zero, giving infinity or NaN
        // under Float rules.
        return maxStart + (maxStop - maxStart) * ((value - minStart) / (minStop - minStart))
    }

    fun max(a: Float, b: Float, c: Float): Float {
        return if (a > b) {
            if (a > c) a else c
        } else if (b > c) b else c
    }

    fun max(a: Int, b: Int, c: Int): Float {
        val result = if (a > b) {
            if (a > c) a else c
        } else if (b > c) b else c
        return result.toFloat()
    }

    fun max(a: Float, b: Float): Float {
        return if (a > b) a else b
    }

    fun max(a: Int, b: Int): Int {
        return if (a > b) a else b
    }

    fun min(a: Float, b: Float, c: Float): Float {
        return if (a < b) {
            if (a < c) a else c
        } else if (b < c) b else c
    }

    fun min(a: Int, b: Int, c: Int): Float {
        val result = if (a < b) {
            if (a < c) a else c
        } else if (b < c) b else c
        return result.toFloat()
    }

    fun min(a: Float, b: Float): Float {
        return if (a < b) a else b
    }

    fun min(a: Int, b: Int): Float {
        return if (a < b) a.toFloat() else b.toFloat()
    }

    fun norm(start: Float, stop: Float, value: Float): Float {
        // Inverse of lerp: norm(10, 20, 15) is 0.5, and values outside start..stop fall outside
        // 0..1.
        return (value - start) / (stop - start)
    }

    fun sq(v: Float): Float {
        return v * v
    }

    private val sRandom = Random()
    private val DEG_TO_RAD = 0.017453292f
    private val RAD_TO_DEG = 57.295784f
}
