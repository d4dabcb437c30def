/*
 * Wraps an OkHttp EventListener.Factory so that each call's listener is an EventListenerStub
 * around the delegate's listener. The stub is given HeyCenter's dispatcher and HttpStatHelper, and
 * both are null when no HeyCenter is set.
 */
package com.heytap.okhttp.extension

import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import okhttp3.Call
import okhttp3.EventListener

class EventFactoryStub private constructor(val factory: EventListener.Factory, val heyCenter: HeyCenter?) :
    EventListener.Factory {
    companion object {
        @JvmStatic
        fun newInstance(factory: EventListener.Factory, heyCenter: HeyCenter?): EventListener.Factory {
            // Re-wrapping a stub keeps its inner factory but takes the new heyCenter, so stubs
            // never nest.
            return if (factory is EventFactoryStub) {
                EventFactoryStub(factory.factory, heyCenter)
            } else {
                EventFactoryStub(factory, heyCenter)
            }
        }
    }

    override fun create(call: Call): EventListener {
        return EventListenerStub(
            factory.create(call),
            heyCenter?.dispatcher(),
            heyCenter?.getComponent(HttpStatHelper::class.java)
        )
    }
}
