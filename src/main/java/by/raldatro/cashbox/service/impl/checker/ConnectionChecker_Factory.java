/*
 * Creates ConnectionChecker instances by constructor injection, with no module step in between.
 * The three providers are stored at construction; each get() pulls one value from each of them and
 * calls the ConnectionChecker constructor, so every call yields a new checker. The static
 * newInstance lets callers build a checker from ready objects without any providers.
 */
package by.raldatro.cashbox.service.impl.checker;

import by.raldatro.cashbox.service.common.ServiceRepository;
import by.raldatro.cashbox.service.common.token.TokenDeviceManager;
import by.raldatro.cashbox.service.impl.prefs.PrefsRepositoryExt;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class ConnectionChecker_Factory implements Factory<ConnectionChecker> {
  private final Provider<TokenDeviceManager> tokenDeviceManagerProvider;

  private final Provider<ServiceRepository> serviceRepositoryProvider;

  private final Provider<PrefsRepositoryExt> prefsRepositoryProvider;

  public ConnectionChecker_Factory(Provider<TokenDeviceManager> tokenDeviceManagerProvider,
      Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<PrefsRepositoryExt> prefsRepositoryProvider) {
    this.tokenDeviceManagerProvider = tokenDeviceManagerProvider;
    this.serviceRepositoryProvider = serviceRepositoryProvider;
    this.prefsRepositoryProvider = prefsRepositoryProvider;
  }

  @Override
  public ConnectionChecker get() {
    // Java evaluates arguments left to right, so the providers are asked in the order token
    // manager, service repository, prefs repository.
    return newInstance(tokenDeviceManagerProvider.get(), serviceRepositoryProvider.get(), prefsRepositoryProvider.get());
  }

  public static ConnectionChecker_Factory create(Provider<TokenDeviceManager> tokenDeviceManagerProvider,
      Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<PrefsRepositoryExt> prefsRepositoryProvider) {
    return new ConnectionChecker_Factory(tokenDeviceManagerProvider, serviceRepositoryProvider, prefsRepositoryProvider);
  }

  public static ConnectionChecker newInstance(TokenDeviceManager tokenDeviceManager,
      ServiceRepository serviceRepository, PrefsRepositoryExt prefsRepository) {
    // Argument order here must match the ConnectionChecker constructor's parameter order.
    return new ConnectionChecker(tokenDeviceManager, serviceRepository, prefsRepository);
  }
}
