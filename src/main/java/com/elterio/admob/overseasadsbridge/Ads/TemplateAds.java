/*
 * Shows one template banner ad at the bottom of a host activity, which must implement
 * IUnityPlayerInterface to attach and remove views. reqTemplateAd posts to the UI thread, ignores
 * calls while a request is pending, detaches the previous view and starts a TemplateAdLoader that
 * reports back to the singleton. onTemplateAdLoaded destroys any earlier ad, listens to the new
 * one, sizes and attaches its view and caches it in cahceView. Ad errors, closes and load errors
 * clear the pending flag after 3000 ms and request the stored posid again. Init must run first to
 * set the activity and screen size.
 */
package com.elterio.admob.overseasadsbridge.Ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.elterio.admob.overseasadsbridge.Activity.IUnityPlayerInterface;
import com.elterio.admob.overseasadsbridge.Interface.AdsCallback;
import com.elterio.admob.overseasadsbridge.Utils.Utils;
import com.ixtavio.ad.overseas.base.utils.ColorOsUtil;
import com.ixtavio.cmn.an.syssvc.win.WinMgrTool;
import com.ixtavio.overseas.ad.api.IAdListener;
import com.ixtavio.overseas.ad.api.IErrorResult;
import com.ixtavio.overseas.ad.api.template.ITemplateAd;
import com.ixtavio.overseas.ad.api.template.ITemplateAdListener;
import com.ixtavio.overseas.ad.api.template.TemplateAdViewAttributes;
import com.ixtavio.overseas.ad.entry.api.TemplateAdLoader;
import com.ixtavio.overseas.ad.entry.nv.api.params.ReqNativeAdParams;

public class TemplateAds implements ITemplateAdListener {
    /**
     * Shared singleton; it is also the listener handed to every TemplateAdLoader, so all load
     * results arrive here.
     */
    private static final TemplateAds instance = new TemplateAds();
    String TAG = "TemplateAdActivity";
    protected RadioButton rbFlowSys;
    protected RadioGroup swOsTypeRg;
    private int swOsType = -1;
    private Activity mActivity;

    protected LinearLayout rootContainer;
    /**
     * Currently loaded ad; every replacement destroys the old one first.
     */
    private ITemplateAd mTemplateAd;

    private AdLoaderDelegate adLoaderDelegate;
    /**
     * Set on each request from the screen width, passed to the loader as the container width, and
     * checked again when an adaptive ad loads.
     */
    protected int adLayoutWidth;
    String mTestPosId = "";
    private Context mContext;

    public static TemplateAds getInstance() {
        return instance;
    }

    /**
     * Stores the activity and the display's real size, system bars included; width later sets the
     * banner height.
     */
    public void Init(Activity activity) {
        this.mContext = activity;
        this.mActivity = activity;

        WindowManager wm = activity.getWindow().getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getRealSize(size);
        width = size.x;
        height = size.y;

    }

    public AdsCallback callback;

    public void SetCallback(AdsCallback config) {
        callback = config;
    }

    /**
     * Checks run from the newest ColorOS compat level down, so the first check that passes decides
     * the label, and devices that are not ColorOS fall through to the last branch.
     */
    private String getColorOsStyle() {
        if (ColorOsUtil.needCompatColorOS15()){
            return "系统15";
        } else if (ColorOsUtil.needCompatColorOS14()){
            return "系统14";
        } else if (ColorOsUtil.needCompatColorOS13()){
            return "系统13";
        } else if (ColorOsUtil.isColorOS()){
            return "系统低于13";
        } else {
            return "系统非COS";
        }
    }

    /**
     * A view built on load and a Refresh without attributes both start from this builder, so an
     * override here changes both.
     */
    protected TemplateAdViewAttributes.Builder getAttributeBuilder() {
        return new TemplateAdViewAttributes.Builder(0);
    }


    public void reqTemplateAd(String posId) {
        // Stored before the UI post, so delayed retries reload the most recently requested id.
        posid = posId;
        Log.d(TAG, "reqTemplateAd: RunOnUiTread");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only one request may be in flight. The flag is cleared by a delayed error or
                    // close handler, an empty id, an adaptive ad that does not fit, or an exception
                    // below. A successful load leaves it set, so later requests are ignored until
                    // the ad errors or closes.
                    if (isReqestting == true) return;
                    isReqestting = true;
                    Log.d(TAG, "reqTemplateAd: ");
                    // The old view is removed even if the new load later fails, leaving the banner
                    // area empty until a load succeeds. The cast throws ClassCastException when
                    // the activity lacks IUnityPlayerInterface, and the catch below then clears
                    // the flag.
                    if (cahceView != null) {
                        ((IUnityPlayerInterface) mActivity).RemoveViewByExternal(cahceView);
                        cahceView = null;
                    }

                    Log.d(TAG, "reqTemplateAd: posId>" + posId);
                    // An empty id clears isReqestting again, so a later request still loads.
                    if (TextUtils.isEmpty(posId)) {
                        Toast.makeText(mContext, "广告位id不能为空", Toast.LENGTH_SHORT).show();
                        isReqestting = false;
                        return;
                    }

                    mTestPosId = posId;
                    Log.d(TAG, "reqTemplateAd: posId2>" + posId);
                    // 获取容器宽度
                    adLayoutWidth = WinMgrTool.getScreenWidth(mContext);

                    // Each request gets a fresh delegate, so overriding getAdLoaderDelegate
                    // changes how loads start without touching this method.
                    adLoaderDelegate = getAdLoaderDelegate(mActivity, mTestPosId);

                    ReqNativeAdParams reqNativeAdParams = new ReqNativeAdParams.Builder()
                            .setTestDeviceList(Utils.getTestDevices())
                            .setAdContainerWidth(adLayoutWidth)//容器宽度，指自适应广告的容器宽度，此时默认左右无padding
                            .build();

                    adLoaderDelegate.loadAd(reqNativeAdParams);
                } catch (Exception e) {
                    isReqestting = false;
                    Log.e(TAG, "reqTemplateAd Error:" + e.toString(), e);
                }
            }
        });
    }


    /**
     * Any night value other than UI_MODE_NIGHT_YES, undefined included, switches a loaded ad to
     * day mode; with no ad loaded only the log runs.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        int currentNightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_NO:
                Log.d(TAG, "UI_MODE_NIGHT_NO");
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                Log.d(TAG, "UI_MODE_NIGHT_YES");
                break;
        }
        //模版广告加载成功后，按当前模式切换日夜间显示
        if (mTemplateAd != null) {
            mTemplateAd.switchUiMode(currentNightMode == Configuration.UI_MODE_NIGHT_YES);
        }
    }

    /**
     * View currently attached to the host; the next request removes it and clears this field.
     */
    View cahceView;
    /**
     * Pending-request guard; it is only read and written inside runs on the UI thread or the main
     * looper.
     */
    boolean isReqestting;

    /**
     * Posted to the UI thread and does nothing until an ad has loaded; null attributes fall back
     * to getAttributeBuilder.
     */
    void Refresh(final Activity activity, final TemplateAdViewAttributes templateAdViewAttributes) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTemplateAd != null) {
                    if (templateAdViewAttributes != null) {
                        mTemplateAd.refreshTemplateView(mActivity, templateAdViewAttributes);
                    } else {
                        mTemplateAd.refreshTemplateView(mActivity, getAttributeBuilder().build());
                        Log.d(TAG, "Refresh: Over");

                    }

                }
            }
        });
    }

    /**
     * Real display size from Init; width sets the banner height in onTemplateAdLoaded.
     */
    int width;
    int height;

    /**
     * Destroys the current ad but leaves cahceView attached; the next reqTemplateAd removes that
     * view.
     */
    void onPreLoadTemplateAd() {
        if (mTemplateAd != null) {
            mTemplateAd.destroy();
            mTemplateAd = null;
        }
    }

    /**
     * Each load or preload builds its own TemplateAdLoader with the singleton as listener, so
     * results always reach the shared instance's callbacks.
     */
    protected AdLoaderDelegate getAdLoaderDelegate(final Activity activity, final String mTestPosId) {
        return new AdLoaderDelegate() {
            @Override
            void loadAd(ReqNativeAdParams reqNativeAdParams) {
                Log.d(TAG, "loadAd: ");
                TemplateAdLoader templateAdLoader = new TemplateAdLoader(activity, mTestPosId, instance);
                templateAdLoader.loadAd(reqNativeAdParams);
            }

            @Override
            void preLoadAd(ReqNativeAdParams reqNativeAdParams) {
                Log.d(TAG, "preLoadAd: ");
                TemplateAdLoader templateAdLoader = new TemplateAdLoader(activity, mTestPosId, instance);
                templateAdLoader.preLoadAd(reqNativeAdParams);
            }
        };
    }

    /**
     * Lets getAdLoaderDelegate decide how a request starts, as a load or a preload, without
     * changing reqTemplateAd.
     */
    abstract class AdLoaderDelegate {

        abstract void loadAd(ReqNativeAdParams reqNativeAdParams);

        abstract void preLoadAd(ReqNativeAdParams reqNativeAdParams);

    }

    @Override
    public void onTemplateAdLoaded(ITemplateAd ad) {
        Log.d(TAG, "onTemplateAdLoaded = " + ad);
        if (ad == null) {
            return;
        }
        // Destroying the previous ad before storing the new one keeps a single live ad.
        if (mTemplateAd != null) {
            mTemplateAd.destroy();
        }
        mTemplateAd = ad;

        ad.setAdListener(new IAdListener() {
            @Override
            public void onAdExpose() {
                Log.d(TAG, "notify onAdExpose...");
                //广告上报
                callback.onAdExpose();
            }

            public void onAdClick() {
                Log.d(TAG, "notify onAdClick...");
                callback.onAdClick();
            }

            // A dismissal reaches the host as onAdClose at once and schedules no reload.
            public void onAdDismissed() {
                Log.d(TAG, "notify onAdDismissed...");
                callback.onAdClose();
            }

            public void onAdError(int errCode, String errMsg) {
                // The error is reported once, now; a reload follows after 3000 ms.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "notify onAdError..." );
                        // The flag is cleared only inside the delay, so requests made during these
                        // 3000 ms are still ignored.
                        isReqestting = false;
                        reqTemplateAd(posid);//重新获取一次广告
                    }
                }, 3000);

                callback.onAdError(errCode,errMsg);
            }

            // Unlike an error, a close is reported to the host only after the 3000 ms delay, just
            // before the reload.
            public void onAdClose() {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "notify onAdClose..." );
                        isReqestting = false;
                        callback.onAdClose();
                        reqTemplateAd(posid);//重新获取一次广告
                    }
                }, 3000);
            }
        });

        // A null view skips attaching and sizing but still reaches onAdLoaded at the end.
        TemplateAdViewAttributes templateAdViewAttributes = getAttributeBuilder().build();
        //创建模板广告视图
        View templateView = mTemplateAd.buildTemplateView(mContext, templateAdViewAttributes);
        Log.d(TAG, "onTemplateAdLoaded  templateView= " + templateView);

        if (templateView != null) {
            // Height is the display width divided by 6.4: a 1080 px wide display gives (int)
            // 168.75 = 168 px. The MATCH_PARENT width is set again in both branches below.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (width / 6.4f));
            // Creative type 15 marks an adaptive ad. Its width must lie in 380..720. Outside that
            // range the view is not attached and onAdLoaded is not called; the request flag is
            // cleared, so a later request can load.
            if (mTemplateAd.getCreative() == 15) {
                //自适应广告
                if (adLayoutWidth < 380 || adLayoutWidth > 720) {
                    Toast.makeText(mContext, "请设置正确的自适应横幅宽度！（380~720）", Toast.LENGTH_SHORT).show();
                    isReqestting = false;
                    return;
                }
                // Adaptive ads take exactly the requested container width with no margins, e.g. a
                // width of 720 passes the check above while 1080 returns early.
                params.width = adLayoutWidth;
                params.setMargins(0, 0, 0, 0);
            } else {
                params.width = FrameLayout.LayoutParams.MATCH_PARENT;
                int padding = Utils.dp2px(mContext, 0);
                params.setMargins(padding, padding, padding, padding);
            }
            // Both adaptive and regular banners are anchored to the bottom.
            params.gravity = Gravity.BOTTOM;
            Log.d(TAG, "onTemplateAdLoaded  AddViewByExternal= " + templateView);
            ((IUnityPlayerInterface) mActivity).AddViewByExternal(templateView, params);
            // Cached so the next reqTemplateAd can remove this view before loading again.
            cahceView = templateView;
        }
        // Reached whether or not a view was attached, but never for an adaptive ad rejected above.
        if(callback != null) callback.onAdLoaded();
    }

    /**
     * Last requested placement id; every delayed retry reloads it.
     */
    String posid;

    @Override
    public void onError(IErrorResult iErrorResult) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "onError..." + iErrorResult.getErrMsg());
                isReqestting = false;
                reqTemplateAd(posid);//重新获取一次广告
            }
        }, 3000);

    }

    /**
     * Same release as onPreLoadTemplateAd; the attached view stays with the host until removed.
     */
    protected void onDestroy() {
        if (mTemplateAd != null) {
            mTemplateAd.destroy();
            mTemplateAd = null;
        }
    }
}
