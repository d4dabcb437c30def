// Stand-in for Glide's DiskCacheStrategy (com.bumptech.glide.load.engine): the stand-in caches
// nothing, so a strategy is only a name.
package com.bumptech.glide.load.engine;

public final class DiskCacheStrategy {
    public static final DiskCacheStrategy RESOURCE = new DiskCacheStrategy();

    private DiskCacheStrategy() {
    }
}
