/*
 * Fans out network events in two stages. First, main observers registered for the callback's type
 * update state and return the real type. Then every public observer whose getType equals that real
 * type receives the event with it, so a Wi-Fi callback can reach sub Wi-Fi observers. Both lists
 * are copy-on-write, so observers can be added or removed while an event is being delivered.
 */
package com.heytap.okhttp.extension.dual

import android.net.Network
import com.heytap.common.bean.NetworkType
import java.util.concurrent.CopyOnWriteArrayList

/**
 * @desc:观察者组
 */
class NetworkObserverGroup : INetworkObserver {

    private val mainObservers = CopyOnWriteArrayList<InnerNetworkObserver>()
    private val networkObservers = CopyOnWriteArrayList<INetworkObserver>()

    fun addMainObserver(observer: InnerNetworkObserver) {
        mainObservers.add(observer)
    }

    fun removeMainObserver(observer: InnerNetworkObserver) {
        mainObservers.remove(observer)
    }

    fun addObserver(observer: INetworkObserver) {
        networkObservers.add(observer)
    }

    fun removeObserver(observer: INetworkObserver) {
        networkObservers.remove(observer)
    }

    /**
     * Clears only the public observers; main observers stay registered.
     */
    fun removeAll() {
        networkObservers.clear()
    }

    override fun onAvailable(network: Network?, type: NetworkType) {
        // If two main observers share a type, matching public observers are notified once for each
        // of them.
        mainObservers.filter { observer -> observer.getType() == type }
            .forEach { observer ->
                val realType = observer.onAvailable(network, type)
                // Inner 观察者返回有效类型后，通知该类型的观察者
                if (realType != null) {
                    networkObservers.filter { it.getType() == realType }
                        .forEach {
                            it.onAvailable(network, realType)
                        }
                }
            }
    }

    override fun onLost(network: Network?, type: NetworkType) {
        mainObservers.filter { observer -> observer.getType() == type }.forEach { observer ->
            val realType = observer.onLost(network, type)
            // Inner 观察者返回有效类型后，通知该类型的观察者
            if (realType != null) {
                networkObservers.filter { it.getType() == realType }.forEach {
                    it.onLost(network, realType)
                }
            }
        }
    }

    /**
     * The group itself reports DEFAULT; it is not selected by type the way the observers it holds
     * are.
     */
    override fun getType(): NetworkType {
        return NetworkType.DEFAULT
    }
}
