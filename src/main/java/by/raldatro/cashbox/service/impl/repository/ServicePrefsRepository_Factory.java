/*
 * Dagger Factory for ServicePrefsRepository, which needs Preferences, FilePrefs and a
 * WorkRepository. The three providers are stored at construction, and each get pulls one value
 * from each of them, in constructor order, to build a new repository.
 */
package by.raldatro.cashbox.service.impl.repository;

import by.raldatro.cashbox.service.core.FilePrefs;
import by.raldatro.corelib.cashbox.work.WorkRepository;

import dagger.internal.Factory;

import java.util.prefs.Preferences;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class ServicePrefsRepository_Factory implements Factory<ServicePrefsRepository> {
  private final Provider<Preferences> preferencesProvider;

  private final Provider<FilePrefs> filePrefsProvider;

  private final Provider<WorkRepository> workRepositoryProvider;

  public ServicePrefsRepository_Factory(Provider<Preferences> preferencesProvider, Provider<FilePrefs> filePrefsProvider, Provider<WorkRepository> workRepositoryProvider) {
    this.preferencesProvider = preferencesProvider;
    this.filePrefsProvider = filePrefsProvider;
    this.workRepositoryProvider = workRepositoryProvider;
  }

  @Override
  public ServicePrefsRepository get() {
    // The providers are resolved at get time, not when the factory is created. Whether repeated
    // gets share the same objects depends on how each type is bound.
    return newInstance(preferencesProvider.get(), filePrefsProvider.get(), workRepositoryProvider.get());
  }

  public static ServicePrefsRepository_Factory create(Provider<Preferences> preferencesProvider, Provider<FilePrefs> filePrefsProvider, Provider<WorkRepository> workRepositoryProvider) {
    return new ServicePrefsRepository_Factory(preferencesProvider, filePrefsProvider, workRepositoryProvider);
  }

  /**
   * This direct path skips the providers, so the caller must supply all three objects in this
   * order.
   */
  public static ServicePrefsRepository newInstance(Preferences preferences, FilePrefs filePrefs, WorkRepository workRepository) {
    return new ServicePrefsRepository(preferences, filePrefs, workRepository);
  }
}
