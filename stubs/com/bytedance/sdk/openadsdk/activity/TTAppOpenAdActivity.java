// Stand-in for Pangle's app-open ad screen (com.bytedance.sdk.openadsdk.activity): the plain
// full-screen screen of the Google Mobile Ads stand-in (AdActivity), under Pangle's name.
package com.bytedance.sdk.openadsdk.activity;

import com.google.android.gms.ads.AdActivity;

public class TTAppOpenAdActivity extends AdActivity {
}
