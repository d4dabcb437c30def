// Stand-in for the cloud-config library (com.heytap.nearx.cloudconfig): one area's host in a config list.
package com.heytap.nearx.cloudconfig

data class AreaHostEntity(val area: String, val host: String)
