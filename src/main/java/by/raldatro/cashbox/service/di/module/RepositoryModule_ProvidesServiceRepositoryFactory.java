/*
 * Resolves ServiceRepository, the store that the logEvent extension writes through, from a
 * ServiceServiceRepository provider. It goes through the static
 * RepositoryModule.providesServiceRepository.
 */
package by.raldatro.cashbox.service.di.module;

import by.raldatro.cashbox.service.common.ServiceRepository;
import by.raldatro.cashbox.service.impl.repository.ServiceServiceRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class RepositoryModule_ProvidesServiceRepositoryFactory implements Factory<ServiceRepository> {
  private final Provider<ServiceServiceRepository> serviceRepositoryProvider;

  public RepositoryModule_ProvidesServiceRepositoryFactory(Provider<ServiceServiceRepository> serviceRepositoryProvider) {
    this.serviceRepositoryProvider = serviceRepositoryProvider;
  }

  @Override
  public ServiceRepository get() {
    // The provider is asked every time; any sharing of instances comes from the binding's scope,
    // not from this class.
    return providesServiceRepository(serviceRepositoryProvider.get());
  }

  public static RepositoryModule_ProvidesServiceRepositoryFactory create(Provider<ServiceServiceRepository> serviceRepositoryProvider) {
    return new RepositoryModule_ProvidesServiceRepositoryFactory(serviceRepositoryProvider);
  }

  public static ServiceRepository providesServiceRepository(ServiceServiceRepository serviceRepository) {
    // Preconditions.checkNotNull converts a null module result into a NullPointerException with
    // the given message.
    return Preconditions.checkNotNull(RepositoryModule.providesServiceRepository(serviceRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
