// Stand-in for the cloud-config library (com.heytap.nearx.cloudconfig): the app's build data a query carries.
package com.heytap.nearx.cloudconfig.device

data class ApkBuildInfo(val channelId: String = "", val buildNo: String = "", val countryCode: String = "")
