// Stand-in for the AppLovin SDK (com.applovin), which cannot be had here.
package com.applovin.mediation;

/** Called when an ad's impression is paid: on screen for full-screen ads and views. */
public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
