package com.heytap.common.util

import okhttp3.httpdns.IpInfo
import java.util.Random
import kotlin.math.max

/**
 * 按权重随机重排 IP 列表，extra 为按 IP 附加的权重调整值
 */
fun MutableList<IpInfo>.randomWeight(extra: (String) -> Int = { 0 }): MutableList<IpInfo> {
    if (isEmpty()) {
        // An empty receiver yields a new empty list. A single-element receiver is returned as the
        // same instance.
        return arrayListOf()
    }

    if (size == 1) {
        return this
    }
    var sum: Int = 0
    //总权重
    for (v in this) {
        // Each weight is adjusted by extra and floored at zero before it is added to the total.
        sum += v.curWeight(extra)
    }
    return randomWeight(0, sum, extra)
}

/**
 * 从 start 起按权重随机选出一个元素移到 start 位置，再递归处理后续位置
 * @param start start Int  起始位置
 * @param sum Int  权重总和
 * @param extra Function1<String, Weight>  权重算计算支持
 * @return MutableList<IpInfo>
 */
private fun MutableList<IpInfo>.randomWeight(
    start: Int,
    sum: Int,
    extra: (String) -> Int
): MutableList<IpInfo> {
    if (start >= this.size) {
        return this
    }

    // The draw is in 1..sum, so zero-weight entries are never picked while a positive weight
    // remains. When sum is 0 the draw is 1, nothing matches, and the remaining order is kept.
    val random = Random().nextInt(max(1, sum)) + 1
    var total: Int = 0
    for (index in start until size) {
        val ipInfo = get(index)
        total += ipInfo.curWeight(extra)
        if (total >= random) {
            removeAt(index)
            add(start, ipInfo)
            // The chosen element's weight is removed from the total, so the next draw only covers
            // elements from start + 1 onward.
            return randomWeight(start + 1, sum - ipInfo.curWeight(extra), extra)
        }
    }
    return this
}

/**
 * 权重考虑上权重惩罚系数
 */
private fun IpInfo.curWeight(extra: (String) -> Int): Int {
    return max(0, weight + extra.invoke(ip))
}
