/*
 * Forwards application-wide activity lifecycle events to a list of listeners. register attaches
 * the callbacks to the Application and installs a single ActivityReporter built around the given
 * InfoCollector. Only resume and stop events are relayed; the other callbacks are empty.
 * unregister detaches the callbacks but keeps the listener list.
 */
package app.log.lifecycle;

import app.log.collector.InfoCollector;
import app.log.lifecycle.listener.ActivityListener;
import app.log.lifecycle.listener.ActivityReporter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class ActivityMonitor {
    /**
     * Null until register runs with a non-null context; the callbacks check for null and empty, so
     * events arriving without a list are ignored.
     */
    private List<ActivityListener> listeners;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityStopped(Activity activity) {
            // Iterates in registration order and calls every listener; an exception from one
            // listener stops the rest.
            if (getListeners() != null && getListeners().size() > 0) {
                for (ActivityListener listener : getListeners()) {
                    listener.onStopped(activity);
                }
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (getListeners() != null && getListeners().size() > 0) {
                for (ActivityListener listener : getListeners()) {
                    listener.onResumed(activity);
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }
    };

    public void register(Context context, InfoCollector infoCollector) {
        // A null context makes register a no-op. getApplicationContext must be an Application, or
        // the cast throws ClassCastException.
        if (context != null) {
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
            // Each register call replaces the list rather than appending, so it always holds
            // exactly one reporter.
            this.listeners = new ArrayList<>();
            this.listeners.add(new ActivityReporter(infoCollector));
        }
    }

    public void unregister(Context context) {
        if (context != null) {
            ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(this.lifecycleCallbacks);
        }
    }

    private List<ActivityListener> getListeners() {
        return this.listeners;
    }
}
