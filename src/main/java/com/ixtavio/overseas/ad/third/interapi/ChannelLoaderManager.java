package com.ixtavio.overseas.ad.third.interapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The loader of each initialised channel, by channel value. Filled from the SDK init threads and
 * read from the load threads.
 */
public final class ChannelLoaderManager {
    /**
     * Concurrent because init threads write while load threads read. Adding a channel again
     * replaces its loader; a channel never added reads as null.
     */
    private final Map<Integer, AdLoaderBase> loaders = new ConcurrentHashMap<>();

    private ChannelLoaderManager() {
    }

    private static class Holder {
        private static final ChannelLoaderManager INSTANCE = new ChannelLoaderManager();
    }

    public static ChannelLoaderManager getInstance() {
        return Holder.INSTANCE;
    }

    public AdLoaderBase getLoader(int channel) {
        return loaders.get(channel);
    }

    public boolean hasLoader(int channel) {
        return loaders.containsKey(channel);
    }

    public void addLoader(int channel, AdLoaderBase loader) {
        loaders.put(channel, loader);
    }
}
