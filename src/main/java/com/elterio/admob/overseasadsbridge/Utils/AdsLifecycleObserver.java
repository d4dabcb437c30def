/*
 * Logs each lifecycle event from the owner it observes, plus a second line on ON_RESUME; it keeps
 * no state and changes nothing in the owner.
 */
package com.elterio.admob.overseasadsbridge.Utils;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public class AdsLifecycleObserver implements LifecycleEventObserver {
    public static String TAG = "AdsLifecycleObserver";

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        Log.d(TAG, "onStateChanged: "+event);
        if (event == Lifecycle.Event.ON_RESUME) {
            Log.d(TAG, "ON_RESUME: ");
        }
    }
}
