package com.ixtavio.overseas.ad.entry.nv.interapi.cache

import com.ixtavio.overseas.ad.api.IMultipleAd
import com.ixtavio.overseas.ad.strategy.api.response.PosIdInfoData

/**
 * The ad pool: per posId the loaded ads that no request has taken yet, best first, at most the
 * posId's ad cache count (RankInfoCache) of them.
 */
object AdPoolRanker {

    /**
     * The key is the posId, never null. Only the synchronized methods read or write it.
     */
    private val pool = HashMap<String, List<IMultipleAd>>()

    /**
     * Best first: by the place of the ad's rank id in the posId's rank list (ads not in it last),
     * then by ecpm.
     */
    @JvmStatic
    fun rank(posIdInfoData: PosIdInfoData, multipleAds: List<IMultipleAd>): List<IMultipleAd> {
        // Refreshed first, so the order follows the current strategy.
        RankInfoCache.updateRankInfo(posIdInfoData)
        val rankList = RankInfoCache.getRankInfo(posIdInfoData.adPosId)?.placementIdRankList.orEmpty()
        // For example, with rank list [a, b], ads with rank id b (ecpm 5), x (ecpm 9) and a (ecpm
        // 1) sort as a, b, x.
        return multipleAds.sortedWith(compareBy<IMultipleAd> { ad ->
            rankList.indexOf(ad.rankId).let { if (it < 0) Int.MAX_VALUE else it }
        }.thenByDescending { it.ecpm })
    }

    /**
     * Ranks the new ads together with the pooled ones of the posId; the valid ones within the
     * posId's cache count stay, the others are dropped.
     */
    @Synchronized
    @JvmStatic
    fun rankAndUpdatePool(posIdInfoData: PosIdInfoData, multipleAds: List<IMultipleAd>) {
        val posId = posIdInfoData.adPosId ?: return
        // Pooled ads that are no longer valid are dropped here together with the new ones.
        val ranked = rank(posIdInfoData, pool[posId].orEmpty() + multipleAds).filter { it.isAdValid }
        // Without rank info the count is 0, and the posId's pool is emptied.
        pool[posId] = ranked.take(RankInfoCache.getRankInfo(posId)?.maxAdCacheCount ?: 0)
    }

    /**
     * Takes the best valid pooled ad of the posId that is an [adClass] out of the pool; null when
     * there is none.
     */
    @Synchronized
    @JvmStatic
    fun <T> poll(posId: String?, adClass: Class<T>): T? {
        val ads = pool[posId] ?: return null
        val ad = ads.firstOrNull { it.isAdValid && adClass.isInstance(it) } ?: return null
        // posId is not null here, because the pool holds no null key.
        pool[posId!!] = ads - ad
        return adClass.cast(ad)
    }
}
