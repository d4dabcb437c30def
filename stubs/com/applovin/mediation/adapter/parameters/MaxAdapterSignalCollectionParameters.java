// Stand-in for the AppLovin SDK (com.applovin), which cannot be had here.
package com.applovin.mediation.adapter.parameters;

/** What a signal collection is asked with; nothing here reads it. */
public interface MaxAdapterSignalCollectionParameters {
}
