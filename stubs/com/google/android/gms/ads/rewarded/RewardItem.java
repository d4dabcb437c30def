// Stand-in for Google Mobile Ads' RewardItem (com.google.android.gms.ads.rewarded): the reward a
// user earned. The stand-in's ad units configure no amount or type, so it carries none.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
    RewardItem() {
    }
}
