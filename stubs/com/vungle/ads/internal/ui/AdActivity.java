// Stand-in for the Vungle SDK (com.vungle.ads), which cannot be had here: the full-screen screen on
// which it plays its interstitial and rewarded ads (the code checks for it on top of the stack).
// The stand-ins' plain screen (adscreen.AdScreen), with its fill rule and posting, under Vungle's name.
package com.vungle.ads.internal.ui;

public class AdActivity extends adscreen.AdScreen {
}
