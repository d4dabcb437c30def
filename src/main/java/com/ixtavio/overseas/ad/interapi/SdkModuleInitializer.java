/*
 * Gives each cross-module holder its implementation, so a module can reach another through the
 * holder alone. It has to run before the holders are used.
 */
package com.ixtavio.overseas.ad.interapi;

import com.ixtavio.overseas.ad.api.params.InitParams;
import com.ixtavio.overseas.ad.cmn.base.delegate.AdStrategyDelegate;
import com.ixtavio.overseas.ad.cmn.base.delegate.ReportInfoDelegate;
import com.ixtavio.overseas.ad.cmn.base.delegate.SdkInitConfigDelegate;
import com.ixtavio.overseas.ad.cmn.base.delegate.TopActivityCheckDelegate;
import com.ixtavio.overseas.ad.entry.api.delegate.RankDelegateImpl;
import com.ixtavio.overseas.ad.entry.api.delegate.ReportInfoDelegateImpl;
import com.ixtavio.overseas.ad.entry.api.delegate.TopActivityCheckDelegateImpl;
import com.ixtavio.overseas.ad.entry.nv.interapi.AdRequestDispatcher;
import com.ixtavio.overseas.ad.strategy.api.delegate.AdStrategyDelegateImpl;
import com.ixtavio.overseas.ad.strategy.api.delegate.SdkInitConfigDelegateImpl;

/**
 * Joins the SDK's modules: hands each module's implementation to the holder through which the
 * other modules reach it.
 */
public final class SdkModuleInitializer {

    private SdkModuleInitializer() {
    }

    /**
     * The initParams argument is not read here; all five assignments happen in every call, so
     * calling it again just sets the same singletons once more.
     */
    public static void init(InitParams initParams) {
        AdStrategyDelegate.INSTANCE.setDelegate(AdStrategyDelegateImpl.INSTANCE);
        SdkInitConfigDelegate.INSTANCE.setDelegate(SdkInitConfigDelegateImpl.INSTANCE);
        ReportInfoDelegate.INSTANCE.setDelegate(ReportInfoDelegateImpl.INSTANCE);
        TopActivityCheckDelegate.INSTANCE.setDelegate(TopActivityCheckDelegateImpl.INSTANCE);
        // AdRequestDispatcher only reaches the pool through rankDelegate with a null-safe call.
        // Before this line runs, ads a request does not hand out are dropped, and preLoadAd loads
        // nothing into the pool.
        AdRequestDispatcher.setRankDelegate(RankDelegateImpl.INSTANCE);
    }
}
