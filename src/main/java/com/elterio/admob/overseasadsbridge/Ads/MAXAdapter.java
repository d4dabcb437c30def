/*
 * Registers with AppLovin MAX as a MaxSignalProvider, meeting the interface with an empty
 * collectSignal body that returns without any work.
 */
package com.elterio.admob.overseasadsbridge.Ads;

import android.app.Activity;

import com.applovin.mediation.adapter.MaxSignalProvider;
import com.applovin.mediation.adapter.listeners.MaxSignalCollectionListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterSignalCollectionParameters;

public class MAXAdapter implements MaxSignalProvider {

    /**
     * Collects no signal; the listener is never called.
     */
    @Override
    public void collectSignal(MaxAdapterSignalCollectionParameters parameters, Activity activity, MaxSignalCollectionListener signalCollection) {

    }
}
