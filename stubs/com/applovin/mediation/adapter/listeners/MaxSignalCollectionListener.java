// Stand-in for the AppLovin SDK (com.applovin), which cannot be had here.
package com.applovin.mediation.adapter.listeners;

/** Where an adapter hands its signal; nothing here calls it. */
public interface MaxSignalCollectionListener {
}
