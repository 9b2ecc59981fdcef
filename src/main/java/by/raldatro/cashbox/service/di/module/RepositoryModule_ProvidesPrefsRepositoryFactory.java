/*
 * Resolves PrefsRepository from the PrefsRepositoryExt binding rather than from a concrete class,
 * so it rests on the same ServicePrefsRepository chain as that binding.
 */
package by.raldatro.cashbox.service.di.module;

import by.raldatro.cashbox.service.impl.prefs.PrefsRepositoryExt;
import by.raldatro.corelib.cashbox.prefs.PrefsRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class RepositoryModule_ProvidesPrefsRepositoryFactory implements Factory<PrefsRepository> {
  private final Provider<PrefsRepositoryExt> prefsRepositoryProvider;

  public RepositoryModule_ProvidesPrefsRepositoryFactory(Provider<PrefsRepositoryExt> prefsRepositoryProvider) {
    this.prefsRepositoryProvider = prefsRepositoryProvider;
  }

  @Override
  public PrefsRepository get() {
    // Each get asks the PrefsRepositoryExt provider anew before passing the result to the module
    // method.
    return providesPrefsRepository(prefsRepositoryProvider.get());
  }

  public static RepositoryModule_ProvidesPrefsRepositoryFactory create(Provider<PrefsRepositoryExt> prefsRepositoryProvider) {
    return new RepositoryModule_ProvidesPrefsRepositoryFactory(prefsRepositoryProvider);
  }

  public static PrefsRepository providesPrefsRepository(PrefsRepositoryExt prefsRepository) {
    // checkNotNull throws NullPointerException with this message if the module method returns
    // null.
    return Preconditions.checkNotNull(RepositoryModule.providesPrefsRepository(prefsRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
