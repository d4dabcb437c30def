package com.ixtavio.overseas.ad.api.template;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixtavio.overseas.ad.api.IAdListener;
import com.ixtavio.overseas.ad.api.delegate.IMixAdActionTemplateDelegate;

/**
 * Base of the template ads: the listener, the root view a subclass builds, and the context it is
 * built in. Subclasses report clicks, exposure and close through onAdClick, onAdExpose and
 * onAdClose.
 */
public abstract class AbstractTemplateAd implements ITemplateAd {

    protected Context mContext;
    protected ViewGroup templateAdViewRootContainer;
    protected IMixAdActionTemplateDelegate mMixAdActionTemplateDelegate;
    protected boolean needCheckScreenLock;
    protected boolean mIsDestroy;
    /**
     * Never null, since NONE is put in its place, so the onAd methods need no check.
     */
    private IAdListener adListener = IAdListener.NONE;

    public AbstractTemplateAd(Context context) {
        mContext = context;
    }

    @Override
    public void setAdListener(IAdListener adListener) {
        this.adListener = adListener != null ? adListener : IAdListener.NONE;
    }

    @Override
    public View buildTemplateView(Context context) {
        // Passes null attributes, so subclasses must accept null.
        return buildTemplateView(context, null);
    }

    @Override
    public void refreshTemplateView(Activity activity, TemplateAdViewAttributes templateAdViewAttributes) {
        // A refresh builds the whole view again on the activity; the returned view is not kept
        // here.
        buildTemplateView(activity, templateAdViewAttributes);
    }

    /**
     * Templates without night colours keep their look.
     */
    @Override
    public void switchUiMode(boolean isNightMode) {
    }

    protected void resetContext(Context context) {
        // Lets the view be built again in another context, such as a new activity.
        mContext = context;
    }

    public void onAdClick() {
        adListener.onAdClick();
    }

    public void onAdExpose() {
        adListener.onAdExpose();
    }

    public void onAdClose() {
        adListener.onAdClose();
    }

    /**
     * The root view stays where the media put it; the listener hears nothing more.
     */
    @Override
    public void destroy() {
        mIsDestroy = true;
        // Events after destroy go to NONE and are dropped.
        adListener = IAdListener.NONE;
        mMixAdActionTemplateDelegate = null;
    }
}
