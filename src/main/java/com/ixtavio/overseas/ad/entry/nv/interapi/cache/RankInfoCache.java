package com.ixtavio.overseas.ad.entry.nv.interapi.cache;

import android.util.ArrayMap;

import com.ixtavio.ad.overseas.base.utils.CheckUtils;
import com.ixtavio.overseas.ad.entry.nv.interapi.RankInfoData;
import com.ixtavio.overseas.ad.strategy.api.StrategyUtils;
import com.ixtavio.overseas.ad.strategy.api.response.PosIdInfoData;

import java.util.ArrayList;

/**
 * This class aims to hold rank info, including rank list and maxCacheCount.
 */
public class RankInfoCache {

  /**
   * Keyed by posId; every access goes through the class lock.
   */
  private static final ArrayMap<String, RankInfoData> rankInfoMap = new ArrayMap<>(4);

  /**
   * Get rank info
   *
   * @param posId posId
   * @return rank info
   */
  public static synchronized RankInfoData getRankInfo(String posId) {
    RankInfoData origin = rankInfoMap.get(posId);
    if (origin == null) {
      return null;
    }

    // A new data object is built even for an empty list, so a caller's setMaxAdCacheCount never
    // reaches the cache.
    if (CheckUtils.INSTANCE.isListEmpty(origin.getPlacementIdRankList())) {
      return new RankInfoData(origin.getMaxAdCacheCount(), null);
    } else {
      return new RankInfoData(origin.getMaxAdCacheCount(), new ArrayList<>(origin.getPlacementIdRankList()));
    }
  }

  /**
   * update rank info; add info if it's a new posId; otherwise only update the max ad cache count
   *
   * @param posIdInfoData posIdInfo, including rank list originally
   */
  public static synchronized void updateRankInfo(PosIdInfoData posIdInfoData) {
    String posId = posIdInfoData.adPosId;
    RankInfoData old = rankInfoMap.get(posId);
    if (old == null) {
      // add rank info
      rankInfoMap.put(posId, new RankInfoData(Math.min(posIdInfoData.adCacheNum, 10), StrategyUtils.getRankListByPosIdInfo(posIdInfoData)));
    } else {
      // no need update rank info, only set max ad cache count
      if (old.getMaxAdCacheCount() != posIdInfoData.adCacheNum) {
        old.setMaxAdCacheCount(Math.min(posIdInfoData.adCacheNum, 10));
      }
    }
  }

}
