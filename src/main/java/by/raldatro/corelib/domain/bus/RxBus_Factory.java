/*
 * Dagger factory for RxBus. Each get call reads Executors from its provider and passes it to
 * newInstance, so every call builds a new RxBus.
 */
package by.raldatro.corelib.domain.bus;

import by.raldatro.corelib.domain.executor.Executors;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RxBus_Factory implements Factory<RxBus> {
  private final Provider<Executors> executorsProvider;

  public RxBus_Factory(Provider<Executors> executorsProvider) {
    this.executorsProvider = executorsProvider;
  }

  @Override
  public RxBus get() {
    return newInstance(executorsProvider.get());
  }

  public static RxBus_Factory create(
      Provider<Executors> executorsProvider) {
    return new RxBus_Factory(executorsProvider);
  }

  public static RxBus newInstance(Executors executors) {
    return new RxBus(executors);
  }
}
