/*
 * Holds one shared StStrategyManager to read the strategy config entity and to request config
 * updates for a data type. The manager is built on the first call with a non-null context and
 * reused afterwards, whatever context later calls pass. A successful update moves business data
 * into the stat database and then starts the timer from the data, both through Utils. Exceptions
 * are logged, never thrown to callers.
 */
package com.ixtavio.ad.st.utils;

import android.content.Context;

import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.cmn.biz.ststrategy.StStrategyManager;
import com.ixtavio.cmn.biz.ststrategy.entity.STConfigEntity;
import com.ixtavio.cmn.biz.ststrategy.listener.UpdateSTConfigListener;

import java.util.concurrent.atomic.AtomicBoolean;

public final class StrategyUtil {
    private static volatile StStrategyManager strategyManager = null;
    final private static byte[] lock = new byte[0];
    private static AtomicBoolean updating = new AtomicBoolean(false);

    /**
     * Null comes back for a null context, a manager exception or a missing entity.
     */
    public static STConfigEntity getConfigEntity(Context context) {
        STConfigEntity stConfigEntity = null;
        if (context != null) {
            try {
                stConfigEntity = getStrategyManager(context).getSTConfigEntity();
            } catch (Exception e1) {
                LogTool.w("StrategyUtil", "", e1);
            }
            if (stConfigEntity == null) {
                LogTool.d("StrategyUtil", "get stConfigEntity == null");
            }
        }
        return stConfigEntity;
    }

    public static void updateConfigByDataType(final Context context, final String dataType) {
        if (context != null) {
            try {
                // A request is made only while the updating flag reads false; otherwise the call
                // just logs.
                if (!updating.get()) {
                    // Set before the request so it is in place when updateSTConfigsByDataType
                    // runs.
                    StStrategyManager.setStVerCode(1000300);
                    getStrategyManager(context).updateSTConfigsByDataType(dataType, new UpdateSTConfigListener() {

                        @Override
                        public void onSuccess() {
                            LogTool.d("StrategyUtil", "onSuccess dataType:" + dataType);
                            Utils.moveBizData2StatDb(context);
                            Utils.startTimerByData(context);
                        }

                        @Override
                        public void onNotNeedUpdate() {
                            LogTool.d("StrategyUtil", "onNotNeedUpdate dataType:" + dataType);
                        }

                        @Override
                        public void onFail() {
                            LogTool.d("StrategyUtil", "onFail dataType:" + dataType);
                        }
                    });
                } else {
                    LogTool.i("StrategyUtil", "update config by dataType do nothing!");
                }
            } catch (Exception e1) {
                LogTool.e("StrategyUtil", "", e1);
            }
        }

    }

    /**
     * Double-checked locking: the volatile field lets the unlocked check see a fully built
     * manager, and the lock keeps getInstance to one thread while the field is null.
     */
    private static StStrategyManager getStrategyManager(Context context) {
        if (strategyManager == null) {
            synchronized (lock) {
                if (strategyManager == null) {
                    strategyManager = StStrategyManager.getInstance(context);
                }
            }
        }
        return strategyManager;
    }

}
