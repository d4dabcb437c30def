/*
 * Dagger singleton component that hands out the ApiService built from NetWorkHandle.
 */
package com.custom.kkAds;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = NetWorkHandle.class)
public interface AppComponent {
    ApiService getApiService();
}
