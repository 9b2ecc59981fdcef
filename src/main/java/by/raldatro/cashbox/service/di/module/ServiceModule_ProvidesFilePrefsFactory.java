/*
 * Supplies FilePrefs, the store that ServicePrefsManager reads unp, device id and operator code
 * from, by calling providesFilePrefs on the held ServiceModule.
 */
package by.raldatro.cashbox.service.di.module;

import by.raldatro.cashbox.service.core.FilePrefs;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings("ALL")
public final class ServiceModule_ProvidesFilePrefsFactory implements Factory<FilePrefs> {
  private final ServiceModule module;

  public ServiceModule_ProvidesFilePrefsFactory(ServiceModule module) {
    this.module = module;
  }

  @Override
  public FilePrefs get() {
    // Each get calls the module again; this factory keeps no instance.
    return providesFilePrefs(module);
  }

  public static ServiceModule_ProvidesFilePrefsFactory create(ServiceModule module) {
    return new ServiceModule_ProvidesFilePrefsFactory(module);
  }

  public static FilePrefs providesFilePrefs(ServiceModule instance) {
    // A null return throws NullPointerException here.
    return Preconditions.checkNotNull(instance.providesFilePrefs(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
