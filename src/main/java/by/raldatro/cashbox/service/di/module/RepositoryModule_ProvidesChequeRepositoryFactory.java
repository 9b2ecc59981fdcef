/*
 * Resolves ChequeRepository from a ServiceChequeRepository provider, passing the instance through
 * the static RepositoryModule.providesChequeRepository; create and the constructor are equivalent
 * ways to build this factory.
 */
package by.raldatro.cashbox.service.di.module;

import by.raldatro.cashbox.service.impl.repository.ServiceChequeRepository;
import by.raldatro.corelib.cashbox.cheque.ChequeRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class RepositoryModule_ProvidesChequeRepositoryFactory implements Factory<ChequeRepository> {
  private final Provider<ServiceChequeRepository> chequeRepositoryProvider;

  public RepositoryModule_ProvidesChequeRepositoryFactory(Provider<ServiceChequeRepository> chequeRepositoryProvider) {
    this.chequeRepositoryProvider = chequeRepositoryProvider;
  }

  @Override
  public ChequeRepository get() {
    // Each get draws from the provider afresh; this class keeps no instance of its own.
    return providesChequeRepository(chequeRepositoryProvider.get());
  }

  public static RepositoryModule_ProvidesChequeRepositoryFactory create(Provider<ServiceChequeRepository> chequeRepositoryProvider) {
    return new RepositoryModule_ProvidesChequeRepositoryFactory(chequeRepositoryProvider);
  }

  public static ChequeRepository providesChequeRepository(ServiceChequeRepository chequeRepository) {
    // Preconditions.checkNotNull makes a null return throw NullPointerException with the given
    // message, so every ChequeRepository handed out is non-null.
    return Preconditions.checkNotNull(RepositoryModule.providesChequeRepository(chequeRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
