package com.ixtavio.overseas.ad.api.template;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ixtavio.overseas.ad.api.IAdListener;
import com.ixtavio.overseas.ad.strategy.api.response.AppInfo;

/**
 * An ad that builds its own view from a template; the media places the view.
 */
public interface ITemplateAd {

    /**
     * Null is allowed; AbstractTemplateAd puts NONE in its place.
     */
    void setAdListener(IAdListener adListener);

    View buildTemplateView(Context context);

    /**
     * The attributes may be null, as buildTemplateView(Context) passes them.
     */
    View buildTemplateView(Context context, TemplateAdViewAttributes templateAdViewAttributes);

    /**
     * Builds the view again, for example after the attributes changed.
     */
    void refreshTemplateView(Activity activity, TemplateAdViewAttributes templateAdViewAttributes);

    void switchUiMode(boolean isNightMode);

    void destroy();

    int getCreative();

    String getAdId();

    String getPosId();

    String getPkg();

    String getAdReqId();

    String getReqId();

    String getCustomReqId();

    String getMediaReqId();

    String getChainId();

    String getTraceId();

    String getAdUrl();

    AppInfo getAppInfo();

    int getChannel();

    int getUiType();

    boolean isAdValid();
}
