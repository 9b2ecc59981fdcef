/*
 * Dagger Factory for SendXReportToEmailUseCase. It holds providers for a TokenRepository and an
 * Executors, and get() resolves both, token repository first, then hands them to the constructor
 * via newInstance.
 */
package by.raldatro.cashbox.domain.email.usecase;

import by.raldatro.corelib.cashbox.token.TokenRepository;
import by.raldatro.corelib.domain.executor.Executors;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SendXReportToEmailUseCase_Factory implements Factory<SendXReportToEmailUseCase> {
  private final Provider<TokenRepository> tokenRepositoryProvider;

  private final Provider<Executors> executorsProvider;

  public SendXReportToEmailUseCase_Factory(Provider<TokenRepository> tokenRepositoryProvider,
      Provider<Executors> executorsProvider) {
    this.tokenRepositoryProvider = tokenRepositoryProvider;
    this.executorsProvider = executorsProvider;
  }

  /**
   * Nothing is cached here, so each call constructs a separate use case from freshly requested
   * dependencies.
   */
  @Override
  public SendXReportToEmailUseCase get() {
    return newInstance(tokenRepositoryProvider.get(), executorsProvider.get());
  }

  /**
   * Static entry point that only wraps the two providers; nothing is resolved until get() runs.
   */
  public static SendXReportToEmailUseCase_Factory create(
      Provider<TokenRepository> tokenRepositoryProvider, Provider<Executors> executorsProvider) {
    return new SendXReportToEmailUseCase_Factory(tokenRepositoryProvider, executorsProvider);
  }

  public static SendXReportToEmailUseCase newInstance(TokenRepository tokenRepository,
      Executors executors) {
    return new SendXReportToEmailUseCase(tokenRepository, executors);
  }
}
