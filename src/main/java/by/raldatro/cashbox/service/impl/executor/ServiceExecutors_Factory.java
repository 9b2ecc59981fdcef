/*
 * Creates a new ServiceExecutors on every get(), while create() always returns the same factory
 * object.
 */
package by.raldatro.cashbox.service.impl.executor;

import dagger.internal.Factory;

@SuppressWarnings("ALL")
public final class ServiceExecutors_Factory implements Factory<ServiceExecutors> {
  @Override
  public ServiceExecutors get() {
    return newInstance();
  }

  public static ServiceExecutors_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ServiceExecutors newInstance() {
    return new ServiceExecutors();
  }

  /**
   * The JVM initializes this class on first access, which defers creating INSTANCE and makes that
   * initialization thread safe.
   */
  private static final class InstanceHolder {
    private static final ServiceExecutors_Factory INSTANCE = new ServiceExecutors_Factory();
  }
}
