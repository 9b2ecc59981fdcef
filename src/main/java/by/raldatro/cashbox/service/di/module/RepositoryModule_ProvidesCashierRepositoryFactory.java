/*
 * Binds CashierRepository to ServiceCashierRepository. get takes an instance from the provider and
 * passes it through RepositoryModule.providesCashierRepository, a static call, so no module object
 * is held.
 */
package by.raldatro.cashbox.service.di.module;

import by.raldatro.cashbox.domain.cashier.CashierRepository;
import by.raldatro.cashbox.service.impl.repository.ServiceCashierRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class RepositoryModule_ProvidesCashierRepositoryFactory implements Factory<CashierRepository> {
  private final Provider<ServiceCashierRepository> cashierRepositoryProvider;

  public RepositoryModule_ProvidesCashierRepositoryFactory(Provider<ServiceCashierRepository> cashierRepositoryProvider) {
    this.cashierRepositoryProvider = cashierRepositoryProvider;
  }

  @Override
  public CashierRepository get() {
    // The provider is asked on each get; whether it returns a shared instance depends on how its
    // binding is scoped.
    return providesCashierRepository(cashierRepositoryProvider.get());
  }

  public static RepositoryModule_ProvidesCashierRepositoryFactory create(Provider<ServiceCashierRepository> cashierRepositoryProvider) {
    return new RepositoryModule_ProvidesCashierRepositoryFactory(cashierRepositoryProvider);
  }

  public static CashierRepository providesCashierRepository(ServiceCashierRepository cashierRepository) {
    // A null from the module method fails here with NullPointerException rather than reaching a
    // consumer.
    return Preconditions.checkNotNull(RepositoryModule.providesCashierRepository(cashierRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
