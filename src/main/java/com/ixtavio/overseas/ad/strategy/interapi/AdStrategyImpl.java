/*
 * Fetches the strategy for the app id, region and brand held by AppManager, then writes it to a
 * JSON file in the app's files directory. init loads that file first, so a stored copy serves
 * lookups even when the fetch fails. It then fetches synchronously, making at most two attempts.
 * keep() turns each response into a posId-keyed map and replaces both volatile fields whole, so
 * lookups read them without a lock. getPosIdInfoData and getCommonStrategyInfoNew return empty
 * objects where getPosIdInfoDataNew and getCommonStrategyInfo return null.
 */
package com.ixtavio.overseas.ad.strategy.interapi;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.ixtavio.ad.net.api.HttpRequest;
import com.ixtavio.ad.net.api.HttpResponse;
import com.ixtavio.ad.net.api.OvAdNetTool;
import com.ixtavio.cmn.biz.ext.RegionTool;
import com.ixtavio.overseas.ad.biz.strategy.proto.ChannelPlacement;
import com.ixtavio.overseas.ad.cmn.base.AppManager;
import com.ixtavio.overseas.ad.strategy.api.IAdStrategyLoader;
import com.ixtavio.overseas.ad.strategy.api.StrategyUtils;
import com.ixtavio.overseas.ad.strategy.api.response.CommonStrategyInfo;
import com.ixtavio.overseas.ad.strategy.api.response.PosIdInfoData;
import com.ixtavio.overseas.ad.strategy.api.response.StrategyResponseData;
import com.ixtavio.overseas.ad.strategy.interapi.cloudconfig.AdServerCloudConfig;
import com.ixtavio.overseas.ad.strategy.interapi.tasks.StrategyTaskApi;
import com.ixtavio.overseas.ad.strategy.utils.StrategyLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

/**
 * The strategy of the app id, region and brand the SDK was initialised with, fetched from the ad server (StrategyUtils'
 * URL) as JSON. It is kept in memory and in a file, so the next start has it before the fetch.
 */
public class AdStrategyImpl implements IAdStrategyLoader, StrategyTaskApi {
    private static final String TAG = "AdStrategyImpl";
    private static final String CACHE_FILE = "ov_ad_strategy.json";
    /**
     * Number of fetch attempts made in one requestStrategy call before it gives up.
     */
    private static final int REQUEST_TIMES = 2;
    /**
     * Time in ms used when the strategy gives no positive adServerTimeOut.
     */
    private static final long DEFAULT_AD_SERVER_TIME_OUT = 3000;

    private final Gson gson = new Gson();
    /**
     * Set in init. cacheFile() needs it, so storing or reading the file before init has run cannot
     * work.
     */
    private Context context;
    private volatile StrategyResponseData strategy;
    /**
     * Always replaced as a whole map and never changed in place. A reader therefore sees either
     * the old posId set or the new one, never a mix.
     */
    private volatile Map<String, PosIdInfoData> posIdInfoMap = Collections.emptyMap();

    /** Takes the stored strategy, then fetches the current one; both are done when it returns. */
    @Override
    public void init(Context context) {
        this.context = context.getApplicationContext();
        // A missing, unreadable or malformed file is only logged. init goes on to fetch either
        // way.
        try {
            File cache = cacheFile();
            if (cache.exists()) {
                keep(gson.fromJson(new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8), StrategyResponseData.class));
            }
        } catch (Exception e) {
            StrategyLog.errorDetailed(TAG, "read stored strategy", e);
        }
        // Runs on the caller's thread and blocks through up to two network attempts.
        requestStrategy();
    }

    @Override
    public void requestStrategy() {
        AppManager appManager = AppManager.Companion.getInstance();
        Pair<Integer, String> error = null;
        // Returns on the first success. Otherwise error holds only the last attempt's cause.
        for (int i = 0; i < REQUEST_TIMES; i++) {
            try {
                String url = Uri.parse(StrategyUtils.getStrategyUrl()).buildUpon()
                        .appendQueryParameter("appId", appManager.getAppId())
                        .appendQueryParameter("region", appManager.getRegion())
                        .appendQueryParameter("brand", appManager.getBrand())
                        .build().toString();
                HttpResponse response = OvAdNetTool.INSTANCE.execSync(new HttpRequest.Builder(url).build());
                // Any status other than 200 leaves data null, so the error falls back to the HTTP
                // status.
                StrategyResponseData data = response.getCode() == 200
                        ? gson.fromJson(response.getBody(), StrategyResponseData.class) : null;
                // Only server code 0 counts as success. Any other code leaves the current strategy
                // untouched.
                if (data != null && data.code == 0) {
                    saveStrategy(data);
                    return;
                }
                // For example, a 503 gives (503, "http 503"), and a 200 whose body parses to null
                // gives (200, "http 200").
                error = data != null ? new Pair<>(data.code, data.msg) : new Pair<>(response.getCode(), "http " + response.getCode());
            } catch (Exception e) {
                // Network failures and JSON syntax errors both end up here as code -1 with the
                // exception's text.
                error = new Pair<>(-1, e.toString());
            }
        }
        // After both attempts fail, the error is only logged, and the strategy already in memory
        // stays in use.
        recordError("requestStrategy", error);
    }

    @Override
    public void saveStrategy(StrategyResponseData strategyResponseData) {
        // Memory is updated before the file write, so a failed write still leaves the new strategy
        // in use for this run.
        keep(strategyResponseData);
        try {
            Files.write(cacheFile().toPath(), gson.toJson(strategyResponseData).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            StrategyLog.errorDetailed(TAG, "store strategy", e);
        }
    }

    private void keep(StrategyResponseData data) {
        // The map is filled completely before it is published. It keeps the server's order, and a
        // repeated adPosId keeps its later entry.
        Map<String, PosIdInfoData> map = new LinkedHashMap<>();
        if (data != null && data.posIdInfoList != null) {
            for (PosIdInfoData info : data.posIdInfoList) {
                map.put(info.adPosId, info);
            }
        }
        // A null argument sets strategy to null and the map to empty. clearStrategy relies on
        // this.
        strategy = data;
        posIdInfoMap = map;
        StrategyLog.debug(TAG, "strategy ===> " + map.values());
    }

    private File cacheFile() {
        return new File(context.getFilesDir(), CACHE_FILE);
    }

    @Override
    public void recordError(String key, Pair<Integer, String> errorInfo) {
        StrategyLog.error(TAG, key + " failed: " + errorInfo);
    }

    @Override
    public boolean hasStrategy() {
        // Also true for a strategy restored from the stored file, even when no fetch has succeeded
        // yet.
        return strategy != null;
    }

    @Override
    public void clearStrategy() {
        keep(null);
        // Without init there is no files directory to delete from, so only memory is cleared.
        if (context != null) {
            cacheFile().delete();
        }
    }

    @Override
    public PosIdInfoData getPosIdInfo(String posID) {
        return posIdInfoMap.get(posID);
    }

    /**
     * Never returns null. An unknown posId gets a placeholder that holds only adPosId, with a null
     * channel list.
     */
    @Override
    public PosIdInfoData getPosIdInfoLegacy(String posID) {
        PosIdInfoData info = posIdInfoMap.get(posID);
        if (info == null) {
            info = new PosIdInfoData();
            info.adPosId = posID;
        }
        return info;
    }

    @Override
    public PosIdInfoData getPosIdInfoData(String posId) {
        return getPosIdInfoLegacy(posId);
    }

    @Override
    public PosIdInfoData getPosIdInfoDataNew(String posId) {
        return getPosIdInfo(posId);
    }

    @Override
    public CommonStrategyInfo getCommonStrategyInfo() {
        // Reads the volatile field once, so the null check and the return see the same strategy.
        StrategyResponseData data = strategy;
        return data != null ? data.common : null;
    }

    @Override
    public CommonStrategyInfo getCommonStrategyInfoNew() {
        CommonStrategyInfo info = getCommonStrategyInfo();
        // Never null. Without a strategy the caller gets default values: false, 0 and null fields.
        return info != null ? info : new CommonStrategyInfo();
    }

    @Override
    public boolean loadAdIgnoreNetState() {
        return getCommonStrategyInfoNew().loadAdIgnoreNetState;
    }

    @Override
    public long getAdServerTimeOut(Context context) {
        long timeOut = getCommonStrategyInfoNew().adServerTimeOut;
        // A timeout of 0 or a missing one gives 3000.
        return timeOut > 0 ? timeOut : DEFAULT_AD_SERVER_TIME_OUT;
    }

    /** The region's ad-server host from the cloud config, else the strategy's. */
    @Override
    public String getAdServerUrl(Context context) {
        String host = AdServerCloudConfig.getAdServerHost(RegionTool.getRegion(context));
        return host != null ? host : getCommonStrategyInfoNew().adServerUrl;
    }

    /** The posIds whose strategy asks for ads kept ready in the pool. */
    @Override
    public List<PosIdInfoData> getNeedPreloadAdList() {
        List<PosIdInfoData> list = new ArrayList<>();
        for (PosIdInfoData info : posIdInfoMap.values()) {
            // Only posIds with a positive adCacheNum count. A posId whose value is 0 or negative
            // is left out.
            if (info.adCacheNum > 0) {
                list.add(info);
            }
        }
        return list;
    }

    @Override
    public List<PosIdInfoData> getNeedPreloadAdListNew() {
        return getNeedPreloadAdList();
    }

    /** The app-open posIds: their ads show by themselves when the app comes up. */
    @Override
    public Map<String, PosIdInfoData> getAutoDisplayAdMap() {
        Map<String, PosIdInfoData> map = new LinkedHashMap<>();
        for (PosIdInfoData info : posIdInfoMap.values()) {
            // Only the first channel's posType decides, so a posId whose later channels are
            // app-open is left out.
            if (info.channelPosInfoDataList != null && !info.channelPosInfoDataList.isEmpty()
                    && info.channelPosInfoDataList.get(0).posType == ChannelPlacement.PosType.APP_OPEN.value) {
                map.put(info.adPosId, info);
            }
        }
        return map;
    }

    @Override
    public List<PosIdInfoData> getPosIdInfoDataList(Context context, List<String> posId) {
        List<PosIdInfoData> list = new ArrayList<>();
        // Ids the strategy lacks are skipped. Found entries keep the order of the given ids.
        for (String id : posId) {
            PosIdInfoData info = posIdInfoMap.get(id);
            if (info != null) {
                list.add(info);
            }
        }
        return list;
    }

    /** The placement id of the posId's first channel, or null. */
    @Override
    public String getPlacementId(String posId) {
        PosIdInfoData info = posIdInfoMap.get(posId);
        return info != null && info.channelPosInfoDataList != null && !info.channelPosInfoDataList.isEmpty()
                ? info.channelPosInfoDataList.get(0).placementId : null;
    }

    @Override
    public boolean isApkInWhiteList(String channel, String pkg) {
        Map<String, List<String>> whiteList = getCommonStrategyInfoNew().apkWhiteList;
        List<String> pkgs = whiteList != null ? whiteList.get(channel) : null;
        // Needs an exact match on both the channel name and the package. If the channel has no
        // list, the answer is false.
        return pkgs != null && pkgs.contains(pkg);
    }

    @Override
    public Long getUserProtectionPeriod(String apkPkg) {
        Map<String, Long> periods = getCommonStrategyInfoNew().userProtectionPeriod;
        // Null when there is no map or the package is not in it.
        return periods != null ? periods.get(apkPkg) : null;
    }
}
