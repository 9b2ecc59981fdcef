/*
 * Supplies CurrencyManager by passing a ServiceCurrencyManager from its provider to the held
 * ServiceModule's providesCurrencyManager instance method.
 */
package by.raldatro.cashbox.service.di.module;

import by.raldatro.cashbox.service.impl.currency.ServiceCurrencyManager;
import by.raldatro.corelib.cashbox.currency.CurrencyManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class ServiceModule_ProvidesCurrencyManagerFactory implements Factory<CurrencyManager> {
  private final ServiceModule module;

  private final Provider<ServiceCurrencyManager> currencyManagerProvider;

  public ServiceModule_ProvidesCurrencyManagerFactory(ServiceModule module, Provider<ServiceCurrencyManager> currencyManagerProvider) {
    this.module = module;
    this.currencyManagerProvider = currencyManagerProvider;
  }

  @Override
  public CurrencyManager get() {
    // Each get first resolves the ServiceCurrencyManager, then lets the module decide which
    // CurrencyManager to return for it.
    return providesCurrencyManager(module, currencyManagerProvider.get());
  }

  public static ServiceModule_ProvidesCurrencyManagerFactory create(ServiceModule module, Provider<ServiceCurrencyManager> currencyManagerProvider) {
    return new ServiceModule_ProvidesCurrencyManagerFactory(module, currencyManagerProvider);
  }

  /**
   * Static entry point for callers that already hold a module and a ServiceCurrencyManager,
   * bypassing the provider.
   */
  public static CurrencyManager providesCurrencyManager(ServiceModule instance, ServiceCurrencyManager currencyManager) {
    // A null from the module throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.providesCurrencyManager(currencyManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
