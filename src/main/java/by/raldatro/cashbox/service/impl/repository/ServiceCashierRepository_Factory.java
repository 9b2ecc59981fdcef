/*
 * Dagger Factory for ServiceCashierRepository, which takes no dependencies. One factory instance
 * is shared, and each get builds a new repository.
 */
package by.raldatro.cashbox.service.impl.repository;

import dagger.internal.Factory;

@SuppressWarnings("ALL")
public final class ServiceCashierRepository_Factory implements Factory<ServiceCashierRepository> {
  @Override
  public ServiceCashierRepository get() {
    return newInstance();
  }

  public static ServiceCashierRepository_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ServiceCashierRepository newInstance() {
    return new ServiceCashierRepository();
  }

  /**
   * Class initialization creates INSTANCE once, on the first create call.
   */
  private static final class InstanceHolder {
    private static final ServiceCashierRepository_Factory INSTANCE = new ServiceCashierRepository_Factory();
  }
}
