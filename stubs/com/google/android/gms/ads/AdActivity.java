// Stand-in for Google Mobile Ads' AdActivity (com.google.android.gms.ads): the full-screen screen
// its full-screen ads and its ad inspector open; the stand-ins' plain screen (adscreen.AdScreen).
package com.google.android.gms.ads;

import adscreen.AdScreen;

public class AdActivity extends AdScreen {
}
