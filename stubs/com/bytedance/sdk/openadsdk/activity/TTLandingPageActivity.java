// Stand-in for Pangle's landing page screen (com.bytedance.sdk.openadsdk.activity). The stand-in's
// ads open no landing page, so it is never started; the app only tests for it.
package com.bytedance.sdk.openadsdk.activity;

import android.app.Activity;

public class TTLandingPageActivity extends Activity {
}
