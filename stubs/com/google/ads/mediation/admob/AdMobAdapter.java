// Stand-in for Google Mobile Ads' AdMob mediation adapter (com.google.ads.mediation.admob): the
// class that keys a request's network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
