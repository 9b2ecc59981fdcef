/*
 * Supplies FiscalFactory objects to the dependency graph, each built from a ServicePrefsManager
 * drawn from the held provider; newInstance builds one directly from a given prefs manager.
 */
package by.raldatro.cashbox.service.core;

import by.raldatro.cashbox.service.impl.prefs.ServicePrefsManager;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class FiscalFactory_Factory implements Factory<FiscalFactory> {
  private final Provider<ServicePrefsManager> prefsManagerProvider;

  public FiscalFactory_Factory(Provider<ServicePrefsManager> prefsManagerProvider) {
    this.prefsManagerProvider = prefsManagerProvider;
  }

  @Override
  public FiscalFactory get() {
    // No instance is kept, so every get builds a new FiscalFactory.
    return newInstance(prefsManagerProvider.get());
  }

  public static FiscalFactory_Factory create(Provider<ServicePrefsManager> prefsManagerProvider) {
    return new FiscalFactory_Factory(prefsManagerProvider);
  }

  public static FiscalFactory newInstance(ServicePrefsManager prefsManager) {
    return new FiscalFactory(prefsManager);
  }
}
