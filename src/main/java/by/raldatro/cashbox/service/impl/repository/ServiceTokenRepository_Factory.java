/*
 * Dagger Factory for ServiceTokenRepository. It stores providers for the token device manager, the
 * service repository, the fiscal factory and the prefs repository. Each get pulls one object from
 * each provider and passes them to the constructor in that order.
 */
package by.raldatro.cashbox.service.impl.repository;

import by.raldatro.cashbox.service.common.ServiceRepository;
import by.raldatro.cashbox.service.common.token.TokenDeviceManager;
import by.raldatro.cashbox.service.core.FiscalFactory;
import by.raldatro.corelib.cashbox.prefs.PrefsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class ServiceTokenRepository_Factory implements Factory<ServiceTokenRepository> {
  private final Provider<TokenDeviceManager> tokenDeviceManagerProvider;

  private final Provider<ServiceRepository> serviceRepositoryProvider;

  private final Provider<FiscalFactory> fiscalFactoryProvider;

  private final Provider<PrefsRepository> prefsRepositoryProvider;

  public ServiceTokenRepository_Factory(Provider<TokenDeviceManager> tokenDeviceManagerProvider, Provider<ServiceRepository> serviceRepositoryProvider, Provider<FiscalFactory> fiscalFactoryProvider, Provider<PrefsRepository> prefsRepositoryProvider) {
    this.tokenDeviceManagerProvider = tokenDeviceManagerProvider;
    this.serviceRepositoryProvider = serviceRepositoryProvider;
    this.fiscalFactoryProvider = fiscalFactoryProvider;
    this.prefsRepositoryProvider = prefsRepositoryProvider;
  }

  @Override
  public ServiceTokenRepository get() {
    // Nothing is cached here. Each get builds a new repository, and each repository creates its
    // own update subject and sync thread.
    return newInstance(tokenDeviceManagerProvider.get(), serviceRepositoryProvider.get(), fiscalFactoryProvider.get(), prefsRepositoryProvider.get());
  }

  /**
   * create only wraps the providers; nothing is resolved until get is called.
   */
  public static ServiceTokenRepository_Factory create(Provider<TokenDeviceManager> tokenDeviceManagerProvider, Provider<ServiceRepository> serviceRepositoryProvider, Provider<FiscalFactory> fiscalFactoryProvider, Provider<PrefsRepository> prefsRepositoryProvider) {
    return new ServiceTokenRepository_Factory(tokenDeviceManagerProvider, serviceRepositoryProvider, fiscalFactoryProvider, prefsRepositoryProvider);
  }

  /**
   * This direct path skips the providers, and its argument order matches the constructor.
   */
  public static ServiceTokenRepository newInstance(TokenDeviceManager tokenDeviceManager, ServiceRepository serviceRepository, FiscalFactory fiscalFactory, PrefsRepository prefsRepository) {
    return new ServiceTokenRepository(tokenDeviceManager, serviceRepository, fiscalFactory, prefsRepository);
  }
}
