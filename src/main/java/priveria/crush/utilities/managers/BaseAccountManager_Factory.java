/*
 * Dagger factory that builds a new BaseAccountManager on every get() call from the provider's
 * current Context; the static create() wraps a provider in this factory.
 */
package priveria.crush.utilities.managers;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BaseAccountManager_Factory implements Factory<BaseAccountManager> {
  private final Provider<Context> contextProvider;

  public BaseAccountManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public BaseAccountManager get() {
    return new BaseAccountManager(contextProvider.get());
  }

  public static Factory<BaseAccountManager> create(Provider<Context> contextProvider) {
    return new BaseAccountManager_Factory(contextProvider);
  }
}
