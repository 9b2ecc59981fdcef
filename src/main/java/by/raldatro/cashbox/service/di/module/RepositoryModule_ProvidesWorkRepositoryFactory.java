/*
 * Resolves WorkRepository from a ServiceWorkRepository provider through the static
 * RepositoryModule.providesWorkRepository.
 */
package by.raldatro.cashbox.service.di.module;

import by.raldatro.cashbox.service.impl.repository.ServiceWorkRepository;
import by.raldatro.corelib.cashbox.work.WorkRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class RepositoryModule_ProvidesWorkRepositoryFactory implements Factory<WorkRepository> {
  private final Provider<ServiceWorkRepository> workRepositoryProvider;

  public RepositoryModule_ProvidesWorkRepositoryFactory(Provider<ServiceWorkRepository> workRepositoryProvider) {
    this.workRepositoryProvider = workRepositoryProvider;
  }

  @Override
  public WorkRepository get() {
    // Every get draws a fresh value from the provider; scoping, if any, belongs to that provider's
    // binding.
    return providesWorkRepository(workRepositoryProvider.get());
  }

  public static RepositoryModule_ProvidesWorkRepositoryFactory create(Provider<ServiceWorkRepository> workRepositoryProvider) {
    return new RepositoryModule_ProvidesWorkRepositoryFactory(workRepositoryProvider);
  }

  /**
   * Usable directly when a ServiceWorkRepository is already at hand.
   */
  public static WorkRepository providesWorkRepository(ServiceWorkRepository workRepository) {
    // checkNotNull guarantees a non-null WorkRepository: a null from the module method throws
    // NullPointerException with this message.
    return Preconditions.checkNotNull(RepositoryModule.providesWorkRepository(workRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
