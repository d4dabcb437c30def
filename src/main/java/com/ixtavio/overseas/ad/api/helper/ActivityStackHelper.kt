package com.ixtavio.overseas.ad.api.helper

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * The app's live activities, kept from the activity lifecycle once [register] has run: an
 * activity joins at its creation, moves to the top when it resumes and leaves when destroyed.
 */
object ActivityStackHelper : Application.ActivityLifecycleCallbacks {

    /**
     * Weak references, so an activity the app has left is not kept alive here. Guarded by the
     * list's own lock.
     */
    private val activities = mutableListOf<WeakReference<Activity>>()

    @Volatile
    private var registered = false

    /**
     * Starts following the activities of the context's application; later calls do nothing.
     */
    @JvmStatic
    @Synchronized
    fun register(context: Context?) {
        // Only an Application can register lifecycle callbacks; a null or any other context does
        // nothing.
        val application = context?.applicationContext as? Application ?: return
        if (!registered) {
            registered = true
            application.registerActivityLifecycleCallbacks(this)
        }
    }

    /**
     * The activity that resumed last and is still alive, or null.
     */
    @JvmStatic
    fun getTopActivity(): Activity? = synchronized(activities) {
        // Skips entries the collector has cleared, so a dead activity is never returned.
        activities.lastOrNull { it.get() != null }?.get()
    }

    private fun remove(activity: Activity) {
        // Also drops cleared entries, so the list does not grow with dead references.
        activities.removeAll { it.get() == null || it.get() === activity }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        synchronized(activities) {
            // Removing first keeps each activity at most once, at the end, where it counts as top.
            remove(activity)
            activities.add(WeakReference(activity))
        }
    }

    override fun onActivityResumed(activity: Activity) {
        // Resuming moves an activity to the end, making it the top.
        onActivityCreated(activity, null)
    }

    override fun onActivityDestroyed(activity: Activity) {
        synchronized(activities) {
            remove(activity)
        }
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
