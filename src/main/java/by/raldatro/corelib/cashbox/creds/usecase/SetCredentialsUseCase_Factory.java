/*
 * Dagger factory for SetCredentialsUseCase. get reads a token repository and executors from the
 * two providers on every call and passes them to newInstance, so each call builds a new use case.
 * create wraps the providers, and newInstance builds the use case from ready objects.
 */
package by.raldatro.corelib.cashbox.creds.usecase;

import by.raldatro.corelib.cashbox.token.TokenRepository;
import by.raldatro.corelib.domain.executor.Executors;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SetCredentialsUseCase_Factory implements Factory<SetCredentialsUseCase> {
  private final Provider<TokenRepository> tokenRepositoryProvider;

  private final Provider<Executors> executorsProvider;

  public SetCredentialsUseCase_Factory(Provider<TokenRepository> tokenRepositoryProvider,
      Provider<Executors> executorsProvider) {
    this.tokenRepositoryProvider = tokenRepositoryProvider;
    this.executorsProvider = executorsProvider;
  }

  @Override
  public SetCredentialsUseCase get() {
    // Both providers are read at this point. Whether the same repository comes back each time
    // depends only on the provider.
    return newInstance(tokenRepositoryProvider.get(), executorsProvider.get());
  }

  public static SetCredentialsUseCase_Factory create(
      Provider<TokenRepository> tokenRepositoryProvider,
      Provider<Executors> executorsProvider) {
    return new SetCredentialsUseCase_Factory(tokenRepositoryProvider, executorsProvider);
  }

  public static SetCredentialsUseCase newInstance(TokenRepository tokenRepository,
      Executors executors) {
    return new SetCredentialsUseCase(tokenRepository, executors);
  }
}
