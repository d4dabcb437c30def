/*
 * Dagger factory that supplies an OkHttpClient by calling the NetWorkHandle module's
 * provideOkHttpClient method each time get() runs.
 */
package com.custom.kkAds;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class NetWorkHandle_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetWorkHandle module;

  public NetWorkHandle_ProvideOkHttpClientFactory(NetWorkHandle module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClient(module);
  }

  public static NetWorkHandle_ProvideOkHttpClientFactory create(NetWorkHandle module) {
    return new NetWorkHandle_ProvideOkHttpClientFactory(module);
  }

  public static OkHttpClient provideOkHttpClient(NetWorkHandle instance) {
    // If the module returns null, this throws instead of passing null on to dependents such as the
    // Retrofit provider.
    return Preconditions.checkNotNullFromProvides(instance.provideOkHttpClient());
  }
}
