/*
 * Resolves PrefsRepositoryExt from a ServicePrefsRepository provider via the static
 * RepositoryModule.providesPrefsRepositoryExt. The PrefsRepository binding is in turn built from
 * this one.
 */
package by.raldatro.cashbox.service.di.module;

import by.raldatro.cashbox.service.impl.prefs.PrefsRepositoryExt;
import by.raldatro.cashbox.service.impl.repository.ServicePrefsRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class RepositoryModule_ProvidesPrefsRepositoryExtFactory implements Factory<PrefsRepositoryExt> {
  private final Provider<ServicePrefsRepository> prefsRepositoryProvider;

  public RepositoryModule_ProvidesPrefsRepositoryExtFactory(Provider<ServicePrefsRepository> prefsRepositoryProvider) {
    this.prefsRepositoryProvider = prefsRepositoryProvider;
  }

  @Override
  public PrefsRepositoryExt get() {
    // The provider is consulted on every get; this factory caches nothing.
    return providesPrefsRepositoryExt(prefsRepositoryProvider.get());
  }

  public static RepositoryModule_ProvidesPrefsRepositoryExtFactory create(Provider<ServicePrefsRepository> prefsRepositoryProvider) {
    return new RepositoryModule_ProvidesPrefsRepositoryExtFactory(prefsRepositoryProvider);
  }

  /**
   * Callable directly with an existing ServicePrefsRepository, skipping the provider.
   */
  public static PrefsRepositoryExt providesPrefsRepositoryExt(ServicePrefsRepository prefsRepository) {
    // A null from the module method becomes a NullPointerException here, so PrefsRepositoryExt
    // consumers never see null.
    return Preconditions.checkNotNull(RepositoryModule.providesPrefsRepositoryExt(prefsRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
