/*
 * Supplies Bus by passing an RxBus from its provider to the held ServiceModule's providesBus.
 * Unlike the RepositoryModule factories, the module method is an instance method, so the module
 * object is kept.
 */
package by.raldatro.cashbox.service.di.module;

import by.raldatro.corelib.domain.bus.Bus;
import by.raldatro.corelib.domain.bus.RxBus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class ServiceModule_ProvidesBusFactory implements Factory<Bus> {
  private final ServiceModule module;

  private final Provider<RxBus> rxBusProvider;

  public ServiceModule_ProvidesBusFactory(ServiceModule module, Provider<RxBus> rxBusProvider) {
    this.module = module;
    this.rxBusProvider = rxBusProvider;
  }

  @Override
  public Bus get() {
    // The RxBus provider is asked again on each get.
    return providesBus(module, rxBusProvider.get());
  }

  public static ServiceModule_ProvidesBusFactory create(ServiceModule module, Provider<RxBus> rxBusProvider) {
    return new ServiceModule_ProvidesBusFactory(module, rxBusProvider);
  }

  public static Bus providesBus(ServiceModule instance, RxBus rxBus) {
    // A null Bus from the module throws NullPointerException here.
    return Preconditions.checkNotNull(instance.providesBus(rxBus), "Cannot return null from a non-@Nullable @Provides method");
  }
}
