/*
 * Dagger Factory for LoadGoodsReportUseCase, wiring four dependencies: token, prefs and cheque
 * repositories plus an Executors. The providers are stored at construction, and get() resolves all
 * four and passes them in constructor order through newInstance.
 */
package by.raldatro.cashbox.domain.goods.usecase;

import by.raldatro.corelib.cashbox.cheque.ChequeRepository;
import by.raldatro.corelib.cashbox.prefs.PrefsRepository;
import by.raldatro.corelib.cashbox.token.TokenRepository;
import by.raldatro.corelib.domain.executor.Executors;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoadGoodsReportUseCase_Factory implements Factory<LoadGoodsReportUseCase> {
  private final Provider<TokenRepository> tokenRepositoryProvider;

  private final Provider<PrefsRepository> prefsRepositoryProvider;

  private final Provider<ChequeRepository> chequeRepositoryProvider;

  private final Provider<Executors> executorsProvider;

  public LoadGoodsReportUseCase_Factory(Provider<TokenRepository> tokenRepositoryProvider,
      Provider<PrefsRepository> prefsRepositoryProvider,
      Provider<ChequeRepository> chequeRepositoryProvider, Provider<Executors> executorsProvider) {
    this.tokenRepositoryProvider = tokenRepositoryProvider;
    this.prefsRepositoryProvider = prefsRepositoryProvider;
    this.chequeRepositoryProvider = chequeRepositoryProvider;
    this.executorsProvider = executorsProvider;
  }

  /**
   * Providers are asked left to right in argument order (token, prefs, cheque, then executors),
   * and each call yields a new use case instance.
   */
  @Override
  public LoadGoodsReportUseCase get() {
    return newInstance(tokenRepositoryProvider.get(), prefsRepositoryProvider.get(), chequeRepositoryProvider.get(), executorsProvider.get());
  }

  /**
   * Only stores the providers; no provider is called until get(), so creating the factory never
   * resolves any dependency.
   */
  public static LoadGoodsReportUseCase_Factory create(
      Provider<TokenRepository> tokenRepositoryProvider,
      Provider<PrefsRepository> prefsRepositoryProvider,
      Provider<ChequeRepository> chequeRepositoryProvider,
      Provider<Executors> executorsProvider) {
    return new LoadGoodsReportUseCase_Factory(tokenRepositoryProvider, prefsRepositoryProvider, chequeRepositoryProvider, executorsProvider);
  }

  /**
   * Parameter order matches the use case constructor, and get() relies on that order when it
   * forwards the resolved values.
   */
  public static LoadGoodsReportUseCase newInstance(TokenRepository tokenRepository,
      PrefsRepository prefsRepository, ChequeRepository chequeRepository, Executors executors) {
    return new LoadGoodsReportUseCase(tokenRepository, prefsRepository, chequeRepository, executors);
  }
}
