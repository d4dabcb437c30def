/*
 * Holds, for one ad position, the ranked list of placement ids and the cap on cached ads; only the
 * cap can be changed after construction.
 */
package com.ixtavio.overseas.ad.entry.nv.interapi;

import java.util.List;

/**
 * model for holding rank info, precisely placementId list and maxAdCacheCount
 */
public final class RankInfoData {

  int maxAdCacheCount;

  List<String> placementIdRankList;

  public RankInfoData(int maxAdCacheCount, List<String> placementIdRankList) {
    this.maxAdCacheCount = maxAdCacheCount;
    // The list is stored as given, so callers that need an independent copy must make one
    // themselves.
    this.placementIdRankList = placementIdRankList;
  }

  public int getMaxAdCacheCount() {
    return maxAdCacheCount;
  }

  public List<String> getPlacementIdRankList() {
    return placementIdRankList;
  }

  @Override
  public String toString() {
    return "RankInfoData{" + "maxAdCacheCount=" + maxAdCacheCount + ", placementIdRankList=" + (placementIdRankList == null ? "null" : placementIdRankList.toString()) + '}';
  }

  public void setMaxAdCacheCount(int maxAdCacheCount){
    this.maxAdCacheCount = maxAdCacheCount;
  }
}
