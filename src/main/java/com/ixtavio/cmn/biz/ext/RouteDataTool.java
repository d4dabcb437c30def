package com.ixtavio.cmn.biz.ext;

import android.content.Context;

public final class RouteDataTool {

    private RouteDataTool() {
    }

    /**
     * The value of the "Route-Data" header: the device's region, by which a request is routed.
     */
    public static String getRouteDataValue(Context context) {
        // Empty when the device has no region, so the header value may be "".
        return RegionTool.getRegion(context);
    }
}
