package com.ixtavio.overseas.ad.api;

import com.ixtavio.overseas.ad.api.utils.OvAdInitLogger;
import com.ixtavio.overseas.ad.strategy.api.response.ChannelAppInfoData;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The registered init callbacks and the channels whose init has finished. Every stage is handed to
 * each callback registered at that moment; a callback lives until the next onInitComplete, which
 * ends an init pass, so a load waiting on its channel runs once. Safe to call from any thread.
 */
public final class AdInitCallbacks {

    private static final String TAG = "AdInitCallbacks";

    /**
     * Copy-on-write, so each stage walks a snapshot and a callback added or removed meanwhile does
     * not break the loop.
     */
    private static final List<IInitCallback> CALLBACKS = new CopyOnWriteArrayList<>();

    /**
     * Channels that reported the end of their init, successful or not.
     */
    private static final Set<Integer> COMPLETED_CHANNELS = ConcurrentHashMap.newKeySet();

    private AdInitCallbacks() {
    }

    /**
     * Starts a new SDK init: no callback and no finished channel is kept from an earlier one.
     */
    public static void init() {
        clear();
    }

    public static void addCallback(IInitCallback callback) {
        if (callback != null) {
            CALLBACKS.add(callback);
        }
    }

    public static void removeCallback(IInitCallback callback) {
        CALLBACKS.remove(callback);
    }

    public static void clear() {
        // Dropping the finished channels makes checkChannelComplete false for every channel until
        // one reports again.
        CALLBACKS.clear();
        COMPLETED_CHANNELS.clear();
    }

    public static void onStrategyInitComplete() {
        OvAdInitLogger.i(TAG, "onStrategyInitComplete");
        for (IInitCallback callback : CALLBACKS) {
            try {
                callback.onStrategyInitComplete();
            } catch (Throwable t) {
                OvAdInitLogger.e(TAG, "onStrategyInitComplete", t);
            }
        }
    }

    public static void onMixAdInitComplete() {
        OvAdInitLogger.i(TAG, "onMixAdInitComplete");
        for (IInitCallback callback : CALLBACKS) {
            try {
                callback.onMixAdInitComplete();
            } catch (Throwable t) {
                OvAdInitLogger.e(TAG, "onMixAdInitComplete", t);
            }
        }
    }

    /**
     * A failed init counts as finished too, so that loads waiting on the channel go on (and fail
     * for want of a loader) instead of waiting for ever.
     */
    public static void onChannelInitComplete(int channel, ChannelAppInfoData channelAppInfoData, boolean success) {
        OvAdInitLogger.i(TAG, "onChannelInitComplete channel:" + channel + " success:" + success + " " + channelAppInfoData);
        // Recorded before the callbacks run, so a callback that calls checkChannelComplete already
        // sees this channel.
        COMPLETED_CHANNELS.add(channel);
        for (IInitCallback callback : CALLBACKS) {
            try {
                callback.onChannelInitComplete(channel, channelAppInfoData);
            } catch (Throwable t) {
                OvAdInitLogger.e(TAG, "onChannelInitComplete", t);
            }
        }
    }

    /**
     * True once the channel has reported the end of its init in this SDK init.
     */
    public static boolean checkChannelComplete(int channel) {
        return COMPLETED_CHANNELS.contains(channel);
    }

    public static void onInitComplete() {
        OvAdInitLogger.i(TAG, "onInitComplete");
        // Only callbacks present now are removed and told. A callback that registers itself again
        // inside onInitComplete stays for the next pass.
        List<IInitCallback> callbacks = new ArrayList<>(CALLBACKS);
        CALLBACKS.removeAll(callbacks);
        for (IInitCallback callback : callbacks) {
            try {
                callback.onInitComplete();
            } catch (Throwable t) {
                OvAdInitLogger.e(TAG, "onInitComplete", t);
            }
        }
    }
}
