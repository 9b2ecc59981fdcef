/*
 * Dagger factory for ServiceTokenDeviceManager. It keeps one provider per constructor argument. On
 * each get it pulls a logger, fiscal factory, service repository and prefs manager from them and
 * builds a manager through newInstance. create wraps a set of providers in a new factory, and
 * newInstance builds a manager from ready values.
 */
package by.raldatro.cashbox.service.impl.token;

import by.raldatro.cashbox.service.common.PrefsManager;
import by.raldatro.cashbox.service.common.ServiceRepository;
import by.raldatro.cashbox.service.core.FiscalFactory;
import by.raldatro.corelib.domain.utils.Logger;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class ServiceTokenDeviceManager_Factory implements Factory<ServiceTokenDeviceManager> {
  private final Provider<Logger> loggerProvider;

  private final Provider<FiscalFactory> fiscalFactoryProvider;

  private final Provider<ServiceRepository> serviceRepositoryProvider;

  private final Provider<PrefsManager> prefsManagerProvider;

  public ServiceTokenDeviceManager_Factory(Provider<Logger> loggerProvider, Provider<FiscalFactory> fiscalFactoryProvider, Provider<ServiceRepository> serviceRepositoryProvider, Provider<PrefsManager> prefsManagerProvider) {
    this.loggerProvider = loggerProvider;
    this.fiscalFactoryProvider = fiscalFactoryProvider;
    this.serviceRepositoryProvider = serviceRepositoryProvider;
    this.prefsManagerProvider = prefsManagerProvider;
  }

  @Override
  public ServiceTokenDeviceManager get() {
    // Providers are asked on every call, so each get receives whatever the providers return at
    // that moment and yields a separate manager with its own cached token.
    return newInstance(loggerProvider.get(), fiscalFactoryProvider.get(), serviceRepositoryProvider.get(), prefsManagerProvider.get());
  }

  public static ServiceTokenDeviceManager_Factory create(Provider<Logger> loggerProvider, Provider<FiscalFactory> fiscalFactoryProvider, Provider<ServiceRepository> serviceRepositoryProvider, Provider<PrefsManager> prefsManagerProvider) {
    return new ServiceTokenDeviceManager_Factory(loggerProvider, fiscalFactoryProvider, serviceRepositoryProvider, prefsManagerProvider);
  }

  public static ServiceTokenDeviceManager newInstance(Logger logger, FiscalFactory fiscalFactory, ServiceRepository serviceRepository, PrefsManager prefsManager) {
    return new ServiceTokenDeviceManager(logger, fiscalFactory, serviceRepository, prefsManager);
  }
}
