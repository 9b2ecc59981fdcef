/*
 * Dagger factory for GetCertStateUseCase. Each get call reads a token repository and executors
 * from their providers and hands them to newInstance, so every call returns a new use case. create
 * only wraps the two providers, and newInstance builds the use case from ready objects.
 */
package by.raldatro.corelib.cashbox.token.usecase;

import by.raldatro.corelib.cashbox.token.TokenRepository;
import by.raldatro.corelib.domain.executor.Executors;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetCertStateUseCase_Factory implements Factory<GetCertStateUseCase> {
  private final Provider<TokenRepository> tokenRepositoryProvider;

  private final Provider<Executors> executorsProvider;

  public GetCertStateUseCase_Factory(Provider<TokenRepository> tokenRepositoryProvider,
      Provider<Executors> executorsProvider) {
    this.tokenRepositoryProvider = tokenRepositoryProvider;
    this.executorsProvider = executorsProvider;
  }

  @Override
  public GetCertStateUseCase get() {
    // The providers are read on each call, so any sharing of the repository depends on the
    // provider.
    return newInstance(tokenRepositoryProvider.get(), executorsProvider.get());
  }

  public static GetCertStateUseCase_Factory create(
      Provider<TokenRepository> tokenRepositoryProvider,
      Provider<Executors> executorsProvider) {
    return new GetCertStateUseCase_Factory(tokenRepositoryProvider, executorsProvider);
  }

  public static GetCertStateUseCase newInstance(TokenRepository tokenRepository,
      Executors executors) {
    return new GetCertStateUseCase(tokenRepository, executors);
  }
}
