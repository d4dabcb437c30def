/*
 * Builds the AppComponent in two steps: the builder takes a NetWorkHandle module or makes one, and
 * the implementation chains cached providers so the OkHttpClient feeds the Retrofit provider,
 * which feeds the ApiService provider. Nothing is built until the first getApiService() call, and
 * each object is built at most once per component.
 */
package com.custom.kkAds;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class DaggerAppComponent {
  private DaggerAppComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static AppComponent create() {
    return new Builder().build();
  }

  public static final class Builder {
    private NetWorkHandle netWorkHandle;

    private Builder() {
    }

    public Builder netWorkHandle(NetWorkHandle netWorkHandle) {
      // Null is rejected here, so build() falls back to a new NetWorkHandle only when this setter
      // was never called.
      this.netWorkHandle = Preconditions.checkNotNull(netWorkHandle);
      return this;
    }

    public AppComponent build() {
      if (netWorkHandle == null) {
        this.netWorkHandle = new NetWorkHandle();
      }
      return new AppComponentImpl(netWorkHandle);
    }
  }

  private static final class AppComponentImpl implements AppComponent {
    private final AppComponentImpl appComponentImpl = this;

    private Provider<OkHttpClient> provideOkHttpClientProvider;

    private Provider<Retrofit> provideRetrofitProvider;

    private Provider<ApiService> provideApiServiceProvider;

    private AppComponentImpl(NetWorkHandle netWorkHandleParam) {

      initialize(netWorkHandleParam);

    }

    private void initialize(final NetWorkHandle netWorkHandleParam) {
      // The order matters because each factory captures the provider made on the line above it,
      // and DoubleCheck makes repeated get() calls return the same instance.
      this.provideOkHttpClientProvider = DoubleCheck.provider(NetWorkHandle_ProvideOkHttpClientFactory.create(netWorkHandleParam));
      this.provideRetrofitProvider = DoubleCheck.provider(NetWorkHandle_ProvideRetrofitFactory.create(netWorkHandleParam, provideOkHttpClientProvider));
      this.provideApiServiceProvider = DoubleCheck.provider(NetWorkHandle_ProvideApiServiceFactory.create(netWorkHandleParam, provideRetrofitProvider));
    }

    @Override
    public ApiService getApiService() {
      return provideApiServiceProvider.get();
    }
  }
}
