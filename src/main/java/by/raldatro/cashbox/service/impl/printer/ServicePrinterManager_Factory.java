/*
 * Constructs a ServicePrinterManager from a Logger and a PrefsRepositoryExt, drawing each from its
 * provider when get() runs; the factory keeps only the two providers and creates a new manager on
 * every call.
 */
package by.raldatro.cashbox.service.impl.printer;

import by.raldatro.cashbox.service.impl.prefs.PrefsRepositoryExt;
import by.raldatro.corelib.domain.utils.Logger;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class ServicePrinterManager_Factory implements Factory<ServicePrinterManager> {
  private final Provider<Logger> loggerProvider;

  private final Provider<PrefsRepositoryExt> prefsRepositoryProvider;

  public ServicePrinterManager_Factory(Provider<Logger> loggerProvider,
      Provider<PrefsRepositoryExt> prefsRepositoryProvider) {
    this.loggerProvider = loggerProvider;
    this.prefsRepositoryProvider = prefsRepositoryProvider;
  }

  @Override
  public ServicePrinterManager get() {
    // The logger is requested before the prefs repository because arguments are evaluated left to
    // right.
    return newInstance(loggerProvider.get(), prefsRepositoryProvider.get());
  }

  public static ServicePrinterManager_Factory create(Provider<Logger> loggerProvider,
      Provider<PrefsRepositoryExt> prefsRepositoryProvider) {
    return new ServicePrinterManager_Factory(loggerProvider, prefsRepositoryProvider);
  }

  public static ServicePrinterManager newInstance(Logger logger,
      PrefsRepositoryExt prefsRepository) {
    // No null check is made on the dependencies here.
    return new ServicePrinterManager(logger, prefsRepository);
  }
}
