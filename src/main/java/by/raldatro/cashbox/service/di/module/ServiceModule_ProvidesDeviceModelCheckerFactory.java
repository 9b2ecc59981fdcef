/*
 * Supplies DeviceModelChecker by giving a ServiceDeviceModelChecker from its provider to the held
 * ServiceModule's providesDeviceModelChecker.
 */
package by.raldatro.cashbox.service.di.module;

import by.raldatro.cashbox.service.impl.repository.ServiceDeviceModelChecker;
import by.raldatro.corelib.cashbox.device.DeviceModelChecker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class ServiceModule_ProvidesDeviceModelCheckerFactory implements Factory<DeviceModelChecker> {
  /**
   * Kept because providesDeviceModelChecker is an instance method of the module.
   */
  private final ServiceModule module;

  private final Provider<ServiceDeviceModelChecker> deviceModelCheckerProvider;

  public ServiceModule_ProvidesDeviceModelCheckerFactory(ServiceModule module, Provider<ServiceDeviceModelChecker> deviceModelCheckerProvider) {
    this.module = module;
    this.deviceModelCheckerProvider = deviceModelCheckerProvider;
  }

  @Override
  public DeviceModelChecker get() {
    // The provider is asked on every get; this class stores no result, so any sharing comes from
    // the provider's binding.
    return providesDeviceModelChecker(module, deviceModelCheckerProvider.get());
  }

  public static ServiceModule_ProvidesDeviceModelCheckerFactory create(ServiceModule module, Provider<ServiceDeviceModelChecker> deviceModelCheckerProvider) {
    return new ServiceModule_ProvidesDeviceModelCheckerFactory(module, deviceModelCheckerProvider);
  }

  public static DeviceModelChecker providesDeviceModelChecker(ServiceModule instance, ServiceDeviceModelChecker deviceModelChecker) {
    // Preconditions.checkNotNull converts a null module result into a NullPointerException with
    // the message given, so a null checker never reaches its users.
    return Preconditions.checkNotNull(instance.providesDeviceModelChecker(deviceModelChecker), "Cannot return null from a non-@Nullable @Provides method");
  }
}
