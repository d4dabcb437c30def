// Stand-in for Pangle's PAGAppOpenRequest (com.bytedance.sdk.openadsdk.api.open): an app-open
// request, with no settings.
package com.bytedance.sdk.openadsdk.api.open;

public class PAGAppOpenRequest {
}
