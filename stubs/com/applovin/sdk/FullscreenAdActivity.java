// Stand-in for the AppLovin SDK (com.applovin), which cannot be had here: its full-screen screen,
// on which it shows its interstitial and rewarded ads and its mediation debugger: the stand-ins'
// plain screen (adscreen.AdScreen), with its fill rule and posting, under AppLovin's name.
package com.applovin.sdk;

import adscreen.AdScreen;

public class FullscreenAdActivity extends AdScreen {
}
