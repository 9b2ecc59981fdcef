/*
 * Provides ServiceCurrencyManager objects; the factory itself is a single shared instance returned
 * by create(), while each get() builds a new manager.
 */
package by.raldatro.cashbox.service.impl.currency;

import dagger.internal.Factory;

@SuppressWarnings("ALL")
public final class ServiceCurrencyManager_Factory implements Factory<ServiceCurrencyManager> {
  @Override
  public ServiceCurrencyManager get() {
    return newInstance();
  }

  public static ServiceCurrencyManager_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ServiceCurrencyManager newInstance() {
    return new ServiceCurrencyManager();
  }

  /**
   * Holder class defers creating the shared factory until create() is first called.
   */
  private static final class InstanceHolder {
    private static final ServiceCurrencyManager_Factory INSTANCE = new ServiceCurrencyManager_Factory();
  }
}
