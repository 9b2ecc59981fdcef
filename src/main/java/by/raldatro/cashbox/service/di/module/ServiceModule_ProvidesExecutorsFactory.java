/*
 * Supplies the Executors binding by passing a ServiceExecutors to the held ServiceModule's
 * providesExecutors. That ServiceExecutors runs use cases on the io scheduler and delivers results
 * on the single scheduler.
 */
package by.raldatro.cashbox.service.di.module;

import by.raldatro.cashbox.service.impl.executor.ServiceExecutors;
import by.raldatro.corelib.domain.executor.Executors;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class ServiceModule_ProvidesExecutorsFactory implements Factory<Executors> {
  private final ServiceModule module;

  private final Provider<ServiceExecutors> executorsProvider;

  public ServiceModule_ProvidesExecutorsFactory(ServiceModule module, Provider<ServiceExecutors> executorsProvider) {
    this.module = module;
    this.executorsProvider = executorsProvider;
  }

  @Override
  public Executors get() {
    // Resolves ServiceExecutors anew from the provider on every get.
    return providesExecutors(module, executorsProvider.get());
  }

  public static ServiceModule_ProvidesExecutorsFactory create(ServiceModule module, Provider<ServiceExecutors> executorsProvider) {
    return new ServiceModule_ProvidesExecutorsFactory(module, executorsProvider);
  }

  public static Executors providesExecutors(ServiceModule instance, ServiceExecutors executors) {
    // checkNotNull throws NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(instance.providesExecutors(executors), "Cannot return null from a non-@Nullable @Provides method");
  }
}
