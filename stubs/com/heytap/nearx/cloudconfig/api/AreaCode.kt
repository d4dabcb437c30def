// Stand-in for the cloud-config library (com.heytap.nearx.cloudconfig): its server areas.
package com.heytap.nearx.cloudconfig.api

enum class AreaCode {
    SEA
}
