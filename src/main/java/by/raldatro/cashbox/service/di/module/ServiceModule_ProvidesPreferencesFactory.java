/*
 * Hands Dagger the Preferences object that ServiceModule.providesPreferences() builds, keeping the
 * module it was created with and calling the module again on every get() instead of caching the
 * result.
 */
package by.raldatro.cashbox.service.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.prefs.Preferences;

@SuppressWarnings("ALL")
public final class ServiceModule_ProvidesPreferencesFactory implements Factory<Preferences> {
  private final ServiceModule module;

  public ServiceModule_ProvidesPreferencesFactory(ServiceModule module) {
    this.module = module;
  }

  @Override
  public Preferences get() {
    return providesPreferences(module);
  }

  public static ServiceModule_ProvidesPreferencesFactory create(ServiceModule module) {
    return new ServiceModule_ProvidesPreferencesFactory(module);
  }

  public static Preferences providesPreferences(ServiceModule instance) {
    // A null from the module stops here with a NullPointerException carrying this message.
    return Preconditions.checkNotNull(instance.providesPreferences(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
