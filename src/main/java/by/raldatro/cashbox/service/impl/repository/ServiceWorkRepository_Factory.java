/*
 * Dagger factory for ServiceWorkRepository. Its single dependency reaches the constructor as a
 * Lazy rather than as a ready instance.
 */
package by.raldatro.cashbox.service.impl.repository;

import by.raldatro.cashbox.domain.token.usecase.SyncCashboxInfoUseCase;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class ServiceWorkRepository_Factory implements Factory<ServiceWorkRepository> {
  private final Provider<SyncCashboxInfoUseCase> syncCashboxInfoUseCaseProvider;

  public ServiceWorkRepository_Factory(Provider<SyncCashboxInfoUseCase> syncCashboxInfoUseCaseProvider) {
    this.syncCashboxInfoUseCaseProvider = syncCashboxInfoUseCaseProvider;
  }

  @Override
  public ServiceWorkRepository get() {
    // DoubleCheck.lazy defers building the use case until the repository first calls Lazy.get,
    // then keeps returning that same instance. Each get builds a new repository with its own Lazy.
    return newInstance(DoubleCheck.lazy(syncCashboxInfoUseCaseProvider));
  }

  public static ServiceWorkRepository_Factory create(Provider<SyncCashboxInfoUseCase> syncCashboxInfoUseCaseProvider) {
    return new ServiceWorkRepository_Factory(syncCashboxInfoUseCaseProvider);
  }

  public static ServiceWorkRepository newInstance(Lazy<SyncCashboxInfoUseCase> syncCashboxInfoUseCase) {
    return new ServiceWorkRepository(syncCashboxInfoUseCase);
  }
}
