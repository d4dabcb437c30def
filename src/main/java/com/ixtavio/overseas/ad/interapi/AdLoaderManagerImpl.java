/*
 * Implements the SDK's public entry API. The overloads of init validate context, app id, brand and
 * region, then funnel into init(InitParams, IInitCallback). That method runs setup on the calling
 * thread in a fixed order: context helper, MMKV storage, AppManager, lifecycle registration, the
 * optional crash handler, the region check, callbacks, module and network init, and the material
 * pull. It then hands entry-level initialisation and the caller's callback to a single background
 * task. The remaining methods are thin delegates for versions, the consent string, callback
 * removal, debugging and strategy lookup.
 */
package com.ixtavio.overseas.ad.interapi;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ixtavio.acs.base.ad.api.AdResourcePreLoader;
import com.ixtavio.ad.overseas.base.utils.CmnUtils;
import com.ixtavio.ad.overseas.base.utils.ContextHelper;
import com.ixtavio.ad.overseas.base.utils.ExceptionUtil;
import com.ixtavio.ad.overseas.base.utils.TimeUtil;
import com.ixtavio.cmn.an.syssvc.pkg.PkgMgrTool;
import com.ixtavio.cmn.an.tp.ThreadPoolTool;
import com.ixtavio.overseas.ad.AdSdkFlags;
import com.ixtavio.overseas.ad.api.AdInitCallbacks;
import com.ixtavio.overseas.ad.api.AdLoaderManager;
import com.ixtavio.overseas.ad.api.IInitCallback;
import com.ixtavio.overseas.ad.api.manager.netstate.NetworkStateManager;
import com.ixtavio.overseas.ad.api.params.InitParams;
import com.ixtavio.overseas.ad.api.utils.AdLogUtils;
import com.ixtavio.overseas.ad.api.utils.OvAdInitLogger;
import com.ixtavio.overseas.ad.biz.mix.api.ivt.IVTSDKInitializer;
import com.ixtavio.overseas.ad.cmn.base.AppManager;
import com.ixtavio.overseas.ad.cmn.base.thread.OverseasAdThreadCrashHandler;
import com.ixtavio.overseas.ad.entry.api.AdEntryManager;
import com.ixtavio.overseas.ad.entry.api.OverseasAdLifeCycleManager;
import com.ixtavio.overseas.ad.strategy.api.StrategyUtils;
import com.ixtavio.overseas.ad.strategy.api.cloudconfig.CloudJsonConfigUtil;
import com.ixtavio.overseas.ad.third.api.ThirdAdManager;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

public class AdLoaderManagerImpl implements AdLoaderManagerApi {

    /**
     * Any exception thrown during validation, building or the delegated init is caught here and
     * only logged when ad logging is on; nothing reaches the caller.
     */
    @Override
    public void init(Context context, String appId, String brand, String region) {
        try {
            if (AdLogUtils.isAdLogOpen()) {
                Log.i("OVERSEAS_AD:SDK_INIT:", "AdLoaderManagerImpl  init ===> appId: appId:" + appId + " brand:" + brand + " region:" + region);
            }
            // A null context or an empty id, brand or region returns silently; with logging off,
            // no trace of the rejection remains.
            if (context == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(brand) || TextUtils.isEmpty(region)) {
                if (AdLogUtils.isAdLogOpen()) {
                    Log.e("OVERSEAS_AD:SDK_INIT:", "AdLoaderManagerImpl please check init param!!!!   appId:" + appId + " brand:" + brand + " region:" + region);
                }
                return;
            }
            InitParams initParams = new InitParams.Builder(context)
                    .setAppId(appId)
                    .setBrand(brand)
                    .setRegion(region)
                    .build();
            initWithParams(initParams);
        } catch (Exception e) {
            if (AdLogUtils.isAdLogOpen()) {
                Log.e("OVERSEAS_AD:SDK_INIT:", "AdLoaderManagerImpl err!!" + ExceptionUtil.stackTraceToString(e));
            }
        }
    }


    @Override
    @Deprecated
    public void init(Context context, String appId, String brand, String region, InitParams initParams) {
        if (context == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(brand) || TextUtils.isEmpty(region)) {
            if (AdLogUtils.isAdLogOpen()) {
                Log.e("AdLoaderManagerImpl", "init ===> IllegalArgumentException!!"
                        + "\ncontext:" + context
                        + "\nappId:" + appId
                        + "\nbrand:" + brand
                        + "\nregion:" + region
                        + "\nInitParams:" + initParams);
            }
            return;
        }
        initParams = new InitParams.Builder(context)
                .setAppId(appId)
                .setBrand(brand)
                .setRegion(region)
                .build();
        initWithParams(initParams);

    }

    @Override
    public void init(InitParams initParams,IInitCallback initCallback) {
        if (initParams != null) {
            // Start time for both the MMKV cost log and the total cost logged at the end of the
            // background task.
            long startTime = System.currentTimeMillis();
            // Runs before the validity checks; a null context in initParams is left to the check
            // below to reject.
            if (initParams.getContext() != null) {
                ContextHelper.INSTANCE.init(initParams.getContext().getApplicationContext());
            }

            if (initParams.getContext() == null
                    || TextUtils.isEmpty(initParams.getAppId())
                    || TextUtils.isEmpty(initParams.getBrand())
                    || TextUtils.isEmpty(initParams.getRegion())) {
                if (AdLogUtils.isAdLogOpen()) {
                    Log.e("OVERSEAS_AD:SDK_INIT:", "AdLoaderManagerImpl init  param err!!!  initParams is :" + initParams);
                }
                return;
            }
            // MMKV 初始化
            try {
                // If MMKV initialisation throws, init returns here and none of the later steps
                // run, so the callback is never registered.
                initMmkv(initParams);
                if (AdLogUtils.isAdLogOpen()) {
                    Log.i("OVERSEAS_AD:SDK_INIT:", "init mmkv costTime:" + (System.currentTimeMillis() - startTime));
                }
            } catch (Throwable t) {
                if (AdLogUtils.isAdLogOpen()) {
                    Log.e("OVERSEAS_AD:SDK_INIT:", "Overseas ad sdk init err , init  mmkv err!!! " + ExceptionUtil.stackTraceToString(t));
                }
                return;
            }


            try {
                // The release flag is set before AppManager.init; a failure in either is logged
                // even with ad logging off and does not stop the remaining steps.
                AppManager.Companion.getInstance().setIsRelease(AdSdkFlags.IS_RELEASE);
                AppManager.Companion.getInstance().init(initParams);
            } catch (Throwable t) {
                Log.e("OVERSEAS_AD:SDK_INIT:", ExceptionUtil.stackTraceToString(t));
            }

            // 注册生命周期
            OverseasAdLifeCycleManager.registerLifecycle(initParams.getContext());

            //是否开启OVERSEAS_AD异常拦截器，由sdk初始化参数控制
            boolean openThreadExceptionHandlerByInitParam = initParams.getOpenThreadExceptionHandler();
            //是否开启OVERSEAS_AD异常拦截器，由云端配置控制
            boolean openExceptionHandlerFromCloudConfig = CloudJsonConfigUtil.openExceptionHandler();
            AdLogUtils.d("OVERSEAS_AD:SDK_INIT:",
                    "OverseasAdThreadCrashHandler ===>"
                            + " openThreadExceptionHandlerByInitParam:" + openThreadExceptionHandlerByInitParam
                            + ",   openExceptionHandlerFromCloudConfig:" + openExceptionHandlerFromCloudConfig);

            //两者都为true时，OVERSEAS_AD异常拦截器打开
            if (openThreadExceptionHandlerByInitParam && openExceptionHandlerFromCloudConfig) {
                //打开OVERSEAS_AD异常拦截器
                OverseasAdThreadCrashHandler.install();
                //设置云端配置下发的需要拦截的异常定义
                OverseasAdThreadCrashHandler.setExceptionDefineFromCloudConfig(CloudJsonConfigUtil.exceptionDefineFromCloudConfig());
            }


            //这里判断地区是否支持
            if (!StrategyUtils.hasAdStrategyUrl()) {
                if (AdLogUtils.isAdLogOpen()) {
                    Log.e("OVERSEAS_AD:SDK_INIT:", "region does not support.  initParams is :" + initParams);
                }
                return;
            }
            //确认支持，则初始化初始化回调
            AdInitCallbacks.init();
            SdkModuleInitializer.init(initParams);

            NetworkStateManager.init(initParams.getContext());

            // A failed material pull is logged and init continues.
            try {
                // 拉取物料
                AdResourcePreLoader.pullMaterialList();
            } catch (Throwable t) {
                Log.e("AdLoaderManagerImpl", ExceptionUtil.stackTraceToString(t));
            }


            // The rest runs on a single background task, so init returns before entry
            // initialisation finishes; the callback is added before AdEntryManager.init so it is
            // registered by the time strategy init completes.
            ThreadPoolTool.executeSingleTask(() -> {
                try {
                    // 添加回调
                    AdInitCallbacks.addCallback(initCallback);

                    // 广告入口初始化
                    AdEntryManager.getInstance().init(initParams.getContext(), initParams);

                    IVTSDKInitializer.INSTANCE.initInSDKInit();

                    if (AdLogUtils.isAdLogOpen()) {
                        String sdkBuildTime = TimeUtil.longToFormatTime(AdLoaderManager.getInstance().getSdkBuildTime());
                        int sdkVersion = Build.VERSION.SDK_INT;
                        boolean hasQueryAllPermission = true;
                        // QUERY_ALL_PACKAGES is only checked on API 30 and above; on older
                        // versions the logged value stays true.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                            hasQueryAllPermission  =  PkgMgrTool.checkPermission(ContextHelper.getAppContext(),"android.permission.QUERY_ALL_PACKAGES", ContextHelper.getPackageName());
                        }
                        OvAdInitLogger.i("AdLoaderManagerImpl","init ===>  "
                                + "\nIsDevSDK:" + AdLoaderManager.getInstance().isDevSDK()
                                + "\nsdk versionName:" + AdLoaderManager.getInstance().getSdkVerName()
                                + "\nsdk versionCode:" + AdLoaderManager.getInstance().getSdkVerCode()
                                + "\nsdkBuildTime:" + sdkBuildTime
                                + "\nBuild.VERSION.SDK_INT:" + sdkVersion
                                + "\nhas QUERY_ALL_PACKAGES permission:" + hasQueryAllPermission
                                + "\ninitParams:" + initParams
                                + "\ninitCallback:" + initCallback
                                + "\ninit cost time ===>  " + (System.currentTimeMillis() - startTime));
                    }
                } catch (Exception e) {
                    OvAdInitLogger.e("AdLoaderManagerImpl","init ===>  InitBaseParams IllegalArgumentException：" + "   Exception is ：",e);
                }
            });
        } else {
            if (AdLogUtils.isAdLogOpen()) {
                Log.e("OVERSEAS_AD:SDK_INIT:", "AdLoaderManagerImpl init param is null!! initParams is :" + initParams);
            }
        }
    }

    @Override
    public void removeInitCallback(IInitCallback initCallback) {
        AdInitCallbacks.removeCallback(initCallback);
    }

    @Override
    public String getSdkVerName() {
        return CmnUtils.getSdkVerName();
    }

    @Override
    public int getSdkVerCode() {
        return CmnUtils.getSdkVerCode();
    }

    @Override
    public boolean isDevSDK() {
        // Reports the inverse of the release flag, so a release build returns false.
        return !AdSdkFlags.IS_RELEASE;
    }

    @Override
    public String getSdkBuildTime() {
        // A fixed value; init passes it to TimeUtil.longToFormatTime for the debug log.
        return "1755171919089";
    }

    @Override
    public void setTCString(String tcString) {
        AppManager.Companion.getInstance().setTcString(tcString);
    }

    @Override
    public void exit(Context context) {
        // Only clears registered init callbacks; the subsystems set up by init are not shut down
        // here.
        AdInitCallbacks.clear();
    }

    /**
     * Release builds log MMKV errors only; other builds log from Info level up.
     */
    private static void initMmkv(InitParams initParams) {
        MMKV.initialize(initParams.getContext());
        if (AdSdkFlags.IS_RELEASE) {
            MMKV.setLogLevel(MMKVLogLevel.LevelError);
        } else {
            MMKV.setLogLevel(MMKVLogLevel.LevelInfo);
        }
    }

    /**
     * Delegates with a null callback, so no caller callback is registered through this path.
     */
    public void initWithParams(InitParams initParams) throws IllegalArgumentException{
        init(initParams,null);
    }

    @Override
    public void showThirdSdkDebugger(Context context, int type) {
        ThirdAdManager.getInstance().showThirdSdkDebugger(context,type);
    }

    @Override
    public boolean hasAdStrategy(Context context, String strategyUrl) {
        // Unlike the no-argument hasAdStrategyUrl used during init, this form takes the context
        // and strategy URL from the caller.
        return StrategyUtils.hasAdStrategyUrl(context,strategyUrl);
    }

    @Override
    public void openDebugLog(Context context) {
        AdLogUtils.enableDebug();
    }
}
