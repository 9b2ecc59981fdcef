/*
 * Supplies Logger by passing a ServiceLogger from its provider to the held ServiceModule's
 * providesLogger; that ServiceLogger writes timestamped lines to System.out.
 */
package by.raldatro.cashbox.service.di.module;

import by.raldatro.cashbox.service.impl.logger.ServiceLogger;
import by.raldatro.corelib.domain.utils.Logger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class ServiceModule_ProvidesLoggerFactory implements Factory<Logger> {
  private final ServiceModule module;

  private final Provider<ServiceLogger> loggerProvider;

  public ServiceModule_ProvidesLoggerFactory(ServiceModule module, Provider<ServiceLogger> loggerProvider) {
    this.module = module;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public Logger get() {
    // The provider is asked on every get; this factory caches nothing.
    return providesLogger(module, loggerProvider.get());
  }

  public static ServiceModule_ProvidesLoggerFactory create(ServiceModule module, Provider<ServiceLogger> loggerProvider) {
    return new ServiceModule_ProvidesLoggerFactory(module, loggerProvider);
  }

  public static Logger providesLogger(ServiceModule instance, ServiceLogger logger) {
    // A null Logger from the module fails here with NullPointerException carrying the message
    // shown.
    return Preconditions.checkNotNull(instance.providesLogger(logger), "Cannot return null from a non-@Nullable @Provides method");
  }
}
