// Stand-in for the cloud-config library's log level (com.heytap.common); only the levels the SDK passes.
package com.heytap.common

enum class LogLevel {
    LEVEL_VERBOSE,
    LEVEL_NONE
}
