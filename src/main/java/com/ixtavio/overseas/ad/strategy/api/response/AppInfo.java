package com.ixtavio.overseas.ad.strategy.api.response;

/**
 * The app an ad promotes, as the ad server sends it. Nothing reads its fields yet.
 */
public class AppInfo {
}
