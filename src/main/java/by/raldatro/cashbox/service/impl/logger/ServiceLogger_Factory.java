/*
 * Supplies ServiceLogger instances with no dependencies; create() returns one shared factory held
 * in a lazily loaded nested class, and get() constructs a fresh logger each time.
 */
package by.raldatro.cashbox.service.impl.logger;

import dagger.internal.Factory;

@SuppressWarnings("ALL")
public final class ServiceLogger_Factory implements Factory<ServiceLogger> {
  @Override
  public ServiceLogger get() {
    return newInstance();
  }

  public static ServiceLogger_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ServiceLogger newInstance() {
    return new ServiceLogger();
  }

  private static final class InstanceHolder {
    private static final ServiceLogger_Factory INSTANCE = new ServiceLogger_Factory();
  }
}
