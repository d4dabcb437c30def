/*
 * Channel-agnostic native ad layout that chooses a channel-specific layout from the ad's channel
 * number, adds it as a full-size child view, and forwards view binding, click registration and
 * teardown to it. Until a layout is chosen, each forwarding method does nothing. The close view is
 * handled here instead of being forwarded: a click opens the feedback dialog, and the chosen
 * action reports the close, destroys the ad, notifies its listener and then tears this layout
 * down.
 */
package com.ixtavio.overseas.ad.third.api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixtavio.overseas.ad.api.INativeAd;
import com.ixtavio.overseas.ad.api.utils.AdFeedbackDialogInstance;
import com.ixtavio.overseas.ad.api.utils.AdLogUtils;
import com.ixtavio.overseas.ad.api.utils.EventReportUtils;
import com.ixtavio.overseas.ad.api.widget.AbsNativeAdLayout;
import com.ixtavio.overseas.ad.cmn.base.utils.NoDoubleClickListener;
import com.ixtavio.overseas.ad.third.interapi.AdBase;
import com.ixtavio.overseas.ad.third.interapi.widget.FbNativeAdLayout;
import com.ixtavio.overseas.ad.third.interapi.widget.GoogleNativeAdLayout;
import com.ixtavio.overseas.ad.third.interapi.widget.MtNativeAdLayout;
import com.ixtavio.overseas.ad.third.interapi.widget.VgNativeAdLayout;

import java.util.List;

public class ThirdNativeAdLayout extends AbsNativeAdLayout {
    /**
     * Stays null if the first ad's channel is not 1, 2, 6 or 8; nothing is added then, and the
     * delegating methods do nothing.
     */
    private AbsNativeAdLayout mProxyImpl;

    public ThirdNativeAdLayout(Context context) {
        super(context);
    }

    /**
     * Calls setNativeAd after the superclass constructor, so the channel layout is chosen during
     * construction; nativeAd must be non-null because setNativeAd reads its channel.
     */
    public ThirdNativeAdLayout(Context context, INativeAd nativeAd) {
        super(context, nativeAd);
        setNativeAd(nativeAd);
    }

    @Override
    public void setNativeAd(INativeAd nativeAd) {
        super.setNativeAd(nativeAd);
        // Only the first successful match creates a layout; after that, new ads are forwarded to
        // it without rechecking the channel, so an ad from another channel still goes to the
        // layout built for the first. While no layout exists, each call retries the match: an ad
        // of channel 3 leaves it null, and a later channel 1 ad then creates the
        // GoogleNativeAdLayout.
        if (mProxyImpl == null) {
            // Pick the layout implementation matching the ad's channel
            if (nativeAd.getChannel() == 1) {
                mProxyImpl = new GoogleNativeAdLayout(getContext(), nativeAd);
            } else if (nativeAd.getChannel() == 2) {
                mProxyImpl = new FbNativeAdLayout(getContext(), nativeAd);
            } else if (nativeAd.getChannel() == 8) {
                mProxyImpl = new MtNativeAdLayout(getContext(), nativeAd);
            } else if (nativeAd.getChannel() == 6) {
                mProxyImpl = new VgNativeAdLayout(getContext(), nativeAd);
            }
            // Added only when a channel matched.
            if (mProxyImpl != null) {
                addView(mProxyImpl, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        } else {
            mProxyImpl.setNativeAd(nativeAd);
        }
    }

    @Override
    public void registerClickView(List<View> clickViews) {
        // Logs the views even when no layout exists to receive them.
        AdLogUtils.d("ThirdNativeAdLayout", "registerClickView..." + clickViews);
        if (mProxyImpl != null) {
            mProxyImpl.registerClickView(clickViews);
        }
    }

    @Override
    public void unregisterClickView() {
        if (mProxyImpl != null) {
            mProxyImpl.unregisterClickView();
        }
    }

    @Override
    public void destroy() {
        if (mProxyImpl != null) {
            mProxyImpl.destroy();
        }
    }

    @Override
    public void setMediaView(ViewGroup container) {
        if (mProxyImpl != null) {
            mProxyImpl.setMediaView(container);
        }
    }

    @Override
    public void setHeadlineView(View headlineView) {
        if (mProxyImpl != null) {
            mProxyImpl.setHeadlineView(headlineView);
        }
    }

    @Override
    public void setBodyView(View bodyView) {
        if (mProxyImpl != null) {
            mProxyImpl.setBodyView(bodyView);
        }
    }

    @Override
    public void setAdvertiserView(View advertiserView) {
        if (mProxyImpl != null) {
            mProxyImpl.setAdvertiserView(advertiserView);
        }
    }

    @Override
    public void setAdChoicesView(ViewGroup choiceView) {
        if (mProxyImpl != null) {
            mProxyImpl.setAdChoicesView(choiceView);
        }
    }

    @Override
    public void setCallToActionView(View ctaView) {
        if (mProxyImpl != null) {
            mProxyImpl.setCallToActionView(ctaView);
        }
    }

    @Override
    public void setAdView(View adView) {
        if (mProxyImpl != null) {
            mProxyImpl.setAdView(adView);
        }
    }

    /**
     * Left empty: the ad text view is neither bound here nor forwarded to the channel layout.
     */
    @Override
    public void setAdTextView(View adTextView) {
    }

    @Override
    public void setCloseView(View closeView) {
        // A null close view is ignored; the listener goes on the view directly and is not
        // forwarded to the channel layout.
        if (closeView != null) {
            closeView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    AdFeedbackDialogInstance.showAdFeedbackDialog(ThirdNativeAdLayout.this.getContext(), action -> {
                        AdLogUtils.d("ThirdNativeAdLayout", "click closeView...");
                        EventReportUtils.reportClose(mNativeAd, action);
                        mNativeAd.setAsDestroyed();
                        // Only AdBase instances are destroyed and notified, because getAdListener
                        // is reached through that cast; exceptions from destroy or the listener
                        // are logged so the layout teardown below still runs.
                        if(mNativeAd instanceof AdBase){
                            try {
                                mNativeAd.destroy();
                                ((AdBase) mNativeAd).getAdListener().onAdDismissed();
                            } catch (Exception e){
                                AdLogUtils.e("ThirdNativeAdLayout", e);
                            }
                        }
                        // Releases the channel layout first, then detaches every child so nothing
                        // of the closed ad stays in this view.
                        ThirdNativeAdLayout.this.destroy();
                        ThirdNativeAdLayout.this.removeAllViews();
                    });
                }
            });
        }
    }
}
