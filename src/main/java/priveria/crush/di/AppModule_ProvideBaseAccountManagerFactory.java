/*
 * Supplies a BaseAccountManager by calling the module's provideBaseAccountManager with a Context
 * taken from the context provider. Each get call asks the provider again and calls the module
 * method again, with nothing cached here.
 */
package priveria.crush.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import priveria.crush.utilities.managers.BaseAccountManager;

public final class AppModule_ProvideBaseAccountManagerFactory
    implements Factory<BaseAccountManager> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideBaseAccountManagerFactory(
      AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public BaseAccountManager get() {
    // If the module returns null, this throws a NullPointerException carrying the message below
    // instead of handing the null out.
    return Preconditions.checkNotNull(
        module.provideBaseAccountManager(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BaseAccountManager> create(
      AppModule module, Provider<Context> contextProvider) {
    return new AppModule_ProvideBaseAccountManagerFactory(module, contextProvider);
  }
}
