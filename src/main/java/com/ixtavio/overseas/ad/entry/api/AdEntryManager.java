/*
 * Initialises the ad subsystems once, through a singleton that is created on first use. init first
 * requires a strategy URL. Then, guarded by mIsInit, it loads the strategy, fires the
 * strategy-complete callback, runs native entry setup, starts the mix ad manager with the download
 * config from the params, and starts the third-party ad manager, in that order. It logs how long
 * each stage took.
 */
package com.ixtavio.overseas.ad.entry.api;

import android.content.Context;

import com.ixtavio.overseas.ad.api.AdInitCallbacks;
import com.ixtavio.overseas.ad.api.TraceUtil;
import com.ixtavio.overseas.ad.api.params.InitParams;
import com.ixtavio.overseas.ad.api.utils.OvAdInitLogger;
import com.ixtavio.overseas.ad.biz.mix.api.MixAdManager;
import com.ixtavio.overseas.ad.biz.mix.api.MixInitParam;
import com.ixtavio.overseas.ad.entry.nv.interapi.EntryNvInitializer;
import com.ixtavio.overseas.ad.strategy.api.AdStrategyLoader;
import com.ixtavio.overseas.ad.strategy.api.StrategyUtils;
import com.ixtavio.overseas.ad.third.api.ThirdAdManager;

public class AdEntryManager {
    public static final String TAG = "AdEntryManager";

    /**
     * Set before any step runs, so a step that throws still leaves it true and later calls skip
     * initialisation.
     */
    private boolean mIsInit = false;

    private final AdStrategyLoader mAdStrategyLoader;

    /**
     * The holder class is loaded on the first getInstance call, so the JVM creates INSTANCE lazily
     * and exactly once.
     */
    private static class InstanceHolder {
        private static final AdEntryManager INSTANCE = new AdEntryManager();
    }

    public static AdEntryManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public AdEntryManager() {
        mAdStrategyLoader = AdStrategyLoader.getInstance();
    }

    public void init(Context context, InitParams params) {
        // Without a strategy URL nothing is initialised and mIsInit stays false, so a later call
        // can still succeed.
        if (!StrategyUtils.hasAdStrategyUrl()) {
            OvAdInitLogger.i(TAG,"AdEntryManager has not init : " + StrategyUtils.getNoAdStrategyMsg());
            return;
        }

        // The trace section opens and closes on every call that gets past the URL check, including
        // calls that find init already done.
        TraceUtil.beginSection("OVERSEAS_AD:SDK_INIT :" + Thread.currentThread().getName());
        if (!mIsInit) {
            mIsInit = true;
            // The application context is what gets passed on, so no subsystem keeps the caller's
            // possibly short-lived context.
            context = context.getApplicationContext();
            long start = System.currentTimeMillis();
            // 策略功能初始化
            long strategy = System.currentTimeMillis();
            mAdStrategyLoader.init(context);
            AdInitCallbacks.onStrategyInitComplete();

            // The timer labelled strategy, mix minus strategy, also covers this native init step.
            EntryNvInitializer.init();
            long mix = System.currentTimeMillis();
            // 组合广告业务初始化
            MixInitParam mixInitParam = new MixInitParam.Builder(context)
                    .setDownloadConfig(params.oapsDownloadConfig).build();
            MixAdManager.getInstance().init(mixInitParam);
            // 第三方广告功能初始化
            long third = System.currentTimeMillis();
            ThirdAdManager.getInstance().init(context, params);
            long end = System.currentTimeMillis();
            // For example strategy=0, mix=40, third=90, end=150 logs strategy 40, mix 50, third 60 and
            // total 150 ms.
            OvAdInitLogger.i(TAG,"AdEntryManager init cost time ===> " +
                    "\n strategy init time:" + (mix - strategy) +
                    "\n MixAdManager init time:" + (third - mix) +
                    "\n ThirdAdManager init time:" + (end - third) +
                    "\n total init time:" + (end - start));
        }
        TraceUtil.endSection();
    }
}
