// Stand-in for the cloud-config library (com.heytap.nearx.cloudconfig): its server environments.
package com.heytap.nearx.cloudconfig

enum class Env {
    RELEASE,
    TEST
}
