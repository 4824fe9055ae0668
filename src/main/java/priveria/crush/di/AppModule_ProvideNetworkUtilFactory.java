/*
 * Supplies a NetworkUtil by passing the context provider's current Context to the module's
 * provideNetworkUtil, once per get call and without caching.
 */
package priveria.crush.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import priveria.crush.utilities.helpers.NetworkUtil;

public final class AppModule_ProvideNetworkUtilFactory implements Factory<NetworkUtil> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideNetworkUtilFactory(
      AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public NetworkUtil get() {
    // If the module returns null, checkNotNull throws a NullPointerException with this message
    // instead of returning it.
    return Preconditions.checkNotNull(
        module.provideNetworkUtil(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<NetworkUtil> create(AppModule module, Provider<Context> contextProvider) {
    return new AppModule_ProvideNetworkUtilFactory(module, contextProvider);
  }
}
