/*
 * Dagger Factory for ServiceDeviceModelChecker, which takes no dependencies. One factory instance
 * is shared, and each get builds a new checker.
 */
package by.raldatro.cashbox.service.impl.repository;

import dagger.internal.Factory;

@SuppressWarnings("ALL")
public final class ServiceDeviceModelChecker_Factory implements Factory<ServiceDeviceModelChecker> {
  @Override
  public ServiceDeviceModelChecker get() {
    return newInstance();
  }

  public static ServiceDeviceModelChecker_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ServiceDeviceModelChecker newInstance() {
    return new ServiceDeviceModelChecker();
  }

  /**
   * Class initialization creates INSTANCE once, on the first create call.
   */
  private static final class InstanceHolder {
    private static final ServiceDeviceModelChecker_Factory INSTANCE = new ServiceDeviceModelChecker_Factory();
  }
}
