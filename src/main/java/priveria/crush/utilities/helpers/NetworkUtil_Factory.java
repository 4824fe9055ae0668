/*
 * Dagger factory that returns a new NetworkUtil on every get() call, built from whatever Context
 * the injected provider yields at that moment.
 */
package priveria.crush.utilities.helpers;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NetworkUtil_Factory implements Factory<NetworkUtil> {
  private final Provider<Context> mContextProvider;

  public NetworkUtil_Factory(Provider<Context> mContextProvider) {
    this.mContextProvider = mContextProvider;
  }

  @Override
  public NetworkUtil get() {
    // The Context is fetched per call, not cached.
    return new NetworkUtil(mContextProvider.get());
  }

  public static Factory<NetworkUtil> create(Provider<Context> mContextProvider) {
    return new NetworkUtil_Factory(mContextProvider);
  }
}
