/*
 * Supplies SendChequeToEmailUseCase instances to the Dagger graph. get() pulls a TokenRepository
 * and an Executors from the stored providers and passes them to the constructor through
 * newInstance.
 */
package by.raldatro.cashbox.domain.email.usecase;

import by.raldatro.corelib.cashbox.token.TokenRepository;
import by.raldatro.corelib.domain.executor.Executors;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SendChequeToEmailUseCase_Factory implements Factory<SendChequeToEmailUseCase> {
  private final Provider<TokenRepository> tokenRepositoryProvider;

  private final Provider<Executors> executorsProvider;

  public SendChequeToEmailUseCase_Factory(Provider<TokenRepository> tokenRepositoryProvider,
      Provider<Executors> executorsProvider) {
    this.tokenRepositoryProvider = tokenRepositoryProvider;
    this.executorsProvider = executorsProvider;
  }

  /**
   * Builds a new use case on every call; whether the two dependencies are shared across calls
   * depends on what the providers return.
   */
  @Override
  public SendChequeToEmailUseCase get() {
    return newInstance(tokenRepositoryProvider.get(), executorsProvider.get());
  }

  public static SendChequeToEmailUseCase_Factory create(
      Provider<TokenRepository> tokenRepositoryProvider, Provider<Executors> executorsProvider) {
    return new SendChequeToEmailUseCase_Factory(tokenRepositoryProvider, executorsProvider);
  }

  /**
   * Lets callers that already hold both dependencies build the use case without providers.
   */
  public static SendChequeToEmailUseCase newInstance(TokenRepository tokenRepository,
      Executors executors) {
    return new SendChequeToEmailUseCase(tokenRepository, executors);
  }
}
