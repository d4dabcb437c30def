// Stand-in for Facebook Audience Network (com.facebook.ads), which cannot be had here.
package com.facebook.ads;

/** What buildLoadAdConfig() starts: the bid and the listener of one load; build() ends it. */
public class LoadAdConfig<L extends AdListener> {
    L listener;
    String bid;

    LoadAdConfig() {
    }

    public LoadAdConfig<L> withBid(String bid) {
        this.bid = bid;
        return this;
    }

    public LoadAdConfig<L> withAdListener(L listener) {
        this.listener = listener;
        return this;
    }

    public LoadAdConfig<L> build() {
        return this;
    }
}
