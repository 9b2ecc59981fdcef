/*
 * Builds a ServicePrefsManager from two dependencies: a FilePrefs and a
 * java.util.prefs.Preferences. get() asks both providers for values, file prefs first, and passes
 * them to the constructor, returning a new manager per call.
 */
package by.raldatro.cashbox.service.impl.prefs;

import by.raldatro.cashbox.service.core.FilePrefs;

import dagger.internal.Factory;

import java.util.prefs.Preferences;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class ServicePrefsManager_Factory implements Factory<ServicePrefsManager> {
  /**
   * Supplies the FilePrefs object; queried once per get().
   */
  private final Provider<FilePrefs> filePrefsProvider;

  private final Provider<Preferences> preferencesProvider;

  public ServicePrefsManager_Factory(Provider<FilePrefs> filePrefsProvider,
      Provider<Preferences> preferencesProvider) {
    this.filePrefsProvider = filePrefsProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public ServicePrefsManager get() {
    return newInstance(filePrefsProvider.get(), preferencesProvider.get());
  }

  public static ServicePrefsManager_Factory create(Provider<FilePrefs> filePrefsProvider,
      Provider<Preferences> preferencesProvider) {
    return new ServicePrefsManager_Factory(filePrefsProvider, preferencesProvider);
  }

  public static ServicePrefsManager newInstance(FilePrefs filePrefs, Preferences preferences) {
    // Parameter order mirrors the constructor: file-backed prefs first, then the Preferences node.
    return new ServicePrefsManager(filePrefs, preferences);
  }
}
