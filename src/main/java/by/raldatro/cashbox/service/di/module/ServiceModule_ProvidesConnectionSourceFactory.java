/*
 * Supplies the ORMLite ConnectionSource by calling providesConnectionSource on the held
 * ServiceModule; it takes no other inputs.
 */
package by.raldatro.cashbox.service.di.module;

import com.j256.ormlite.support.ConnectionSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings("ALL")
public final class ServiceModule_ProvidesConnectionSourceFactory implements Factory<ConnectionSource> {
  private final ServiceModule module;

  public ServiceModule_ProvidesConnectionSourceFactory(ServiceModule module) {
    this.module = module;
  }

  @Override
  public ConnectionSource get() {
    // This factory caches nothing, so each get calls the module method again; whether that opens a
    // new source is decided by the module.
    return providesConnectionSource(module);
  }

  public static ServiceModule_ProvidesConnectionSourceFactory create(ServiceModule module) {
    return new ServiceModule_ProvidesConnectionSourceFactory(module);
  }

  public static ConnectionSource providesConnectionSource(ServiceModule instance) {
    // A null source becomes a NullPointerException here.
    return Preconditions.checkNotNull(instance.providesConnectionSource(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
