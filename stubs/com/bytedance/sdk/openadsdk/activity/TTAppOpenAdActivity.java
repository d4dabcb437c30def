// Stand-in for Pangle's app-open ad screen (com.bytedance.sdk.openadsdk.activity): the plain
// full-screen screen of the stand-ins (adscreen.AdScreen), under Pangle's name.
package com.bytedance.sdk.openadsdk.activity;

import adscreen.AdScreen;

public class TTAppOpenAdActivity extends AdScreen {
}
