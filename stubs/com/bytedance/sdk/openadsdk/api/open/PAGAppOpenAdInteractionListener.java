// Stand-in for Pangle's PAGAppOpenAdInteractionListener (com.bytedance.sdk.openadsdk.api.open):
// what a showing does, in this order: shown, clicks, dismissed.
package com.bytedance.sdk.openadsdk.api.open;

public interface PAGAppOpenAdInteractionListener {
    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();
}
