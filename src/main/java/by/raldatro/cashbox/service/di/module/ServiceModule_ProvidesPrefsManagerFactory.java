/*
 * Supplies a PrefsManager to Dagger in two steps: it asks the injected provider for a
 * ServicePrefsManager, then passes that object to ServiceModule.providesPrefsManager() and returns
 * what the module gives back. Neither the module result nor the provider result is cached here.
 */
package by.raldatro.cashbox.service.di.module;

import by.raldatro.cashbox.service.common.PrefsManager;
import by.raldatro.cashbox.service.impl.prefs.ServicePrefsManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class ServiceModule_ProvidesPrefsManagerFactory implements Factory<PrefsManager> {
  private final ServiceModule module;

  private final Provider<ServicePrefsManager> prefsManagerProvider;

  public ServiceModule_ProvidesPrefsManagerFactory(ServiceModule module, Provider<ServicePrefsManager> prefsManagerProvider) {
    this.module = module;
    this.prefsManagerProvider = prefsManagerProvider;
  }

  @Override
  public PrefsManager get() {
    // The provider is queried on each get(), so any sharing of the ServicePrefsManager depends on
    // that provider's own scoping.
    return providesPrefsManager(module, prefsManagerProvider.get());
  }

  public static ServiceModule_ProvidesPrefsManagerFactory create(ServiceModule module,
      Provider<ServicePrefsManager> prefsManagerProvider) {
    return new ServiceModule_ProvidesPrefsManagerFactory(module, prefsManagerProvider);
  }

  public static PrefsManager providesPrefsManager(ServiceModule instance,
      ServicePrefsManager prefsManager) {
    return Preconditions.checkNotNull(instance.providesPrefsManager(prefsManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
