/*
 * Resolves the TokenDeviceManager binding: get() first obtains a ServiceTokenDeviceManager from
 * the stored provider, then asks the stored ServiceModule to produce the TokenDeviceManager from
 * it. The module and provider are fixed at construction and reused on every call, while nothing
 * returned is cached.
 */
package by.raldatro.cashbox.service.di.module;

import by.raldatro.cashbox.service.common.token.TokenDeviceManager;
import by.raldatro.cashbox.service.impl.token.ServiceTokenDeviceManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class ServiceModule_ProvidesTokenDeviceManagerFactory implements Factory<TokenDeviceManager> {
  private final ServiceModule module;

  /**
   * Fetched lazily: the provider is not touched until get() runs, so building this factory does
   * not create a ServiceTokenDeviceManager.
   */
  private final Provider<ServiceTokenDeviceManager> tokenDeviceManagerProvider;

  public ServiceModule_ProvidesTokenDeviceManagerFactory(ServiceModule module,
      Provider<ServiceTokenDeviceManager> tokenDeviceManagerProvider) {
    this.module = module;
    this.tokenDeviceManagerProvider = tokenDeviceManagerProvider;
  }

  @Override
  public TokenDeviceManager get() {
    return providesTokenDeviceManager(module, tokenDeviceManagerProvider.get());
  }

  public static ServiceModule_ProvidesTokenDeviceManagerFactory create(ServiceModule module,
      Provider<ServiceTokenDeviceManager> tokenDeviceManagerProvider) {
    return new ServiceModule_ProvidesTokenDeviceManagerFactory(module, tokenDeviceManagerProvider);
  }

  public static TokenDeviceManager providesTokenDeviceManager(ServiceModule instance,
      ServiceTokenDeviceManager tokenDeviceManager) {
    // A null module result ends in NullPointerException.
    return Preconditions.checkNotNull(instance.providesTokenDeviceManager(tokenDeviceManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
