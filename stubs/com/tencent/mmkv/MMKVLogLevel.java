// Stand-in for MMKV (com.tencent.mmkv), a key-value store built on a native library.
package com.tencent.mmkv;

public enum MMKVLogLevel {
    LevelInfo,
    LevelError
}
