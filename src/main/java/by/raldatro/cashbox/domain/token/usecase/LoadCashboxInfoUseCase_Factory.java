/*
 * Dagger factory for LoadCashboxInfoUseCase. It holds one Provider per constructor dependency and
 * resolves them only when an instance is requested. get pulls a value from every provider and
 * builds a new use case each time. create wraps a set of providers into a factory. newInstance
 * calls the constructor directly with values that are already resolved, so it can be used without
 * any providers.
 */
package by.raldatro.cashbox.domain.token.usecase;

import by.raldatro.corelib.cashbox.creds.usecase.SetCredentialsUseCase;
import by.raldatro.corelib.cashbox.prefs.PrefsRepository;
import by.raldatro.corelib.cashbox.token.TokenRepository;
import by.raldatro.corelib.cashbox.token.usecase.GetCertStateUseCase;
import by.raldatro.corelib.domain.bus.Bus;
import by.raldatro.corelib.domain.executor.Executors;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoadCashboxInfoUseCase_Factory implements Factory<LoadCashboxInfoUseCase> {
  /**
   * Providers are stored unresolved, and get is the only place in this class where they are asked
   * for values.
   */
  private final Provider<SetCredentialsUseCase> setCredentialsUseCaseProvider;

  private final Provider<GetCertStateUseCase> getCertStateUseCaseProvider;

  private final Provider<TokenRepository> tokenRepositoryProvider;

  private final Provider<PrefsRepository> prefsRepositoryProvider;

  private final Provider<Bus> busProvider;

  private final Provider<Executors> executorsProvider;

  /**
   * Parameters follow the use case's constructor order, and each is stored in its own field
   * without being called.
   */
  public LoadCashboxInfoUseCase_Factory(Provider<SetCredentialsUseCase> setCredentialsUseCaseProvider,
      Provider<GetCertStateUseCase> getCertStateUseCaseProvider,
      Provider<TokenRepository> tokenRepositoryProvider,
      Provider<PrefsRepository> prefsRepositoryProvider,
      Provider<Bus> busProvider,
      Provider<Executors> executorsProvider) {
    this.setCredentialsUseCaseProvider = setCredentialsUseCaseProvider;
    this.getCertStateUseCaseProvider = getCertStateUseCaseProvider;
    this.tokenRepositoryProvider = tokenRepositoryProvider;
    this.prefsRepositoryProvider = prefsRepositoryProvider;
    this.busProvider = busProvider;
    this.executorsProvider = executorsProvider;
  }

  @Override
  public LoadCashboxInfoUseCase get() {
    // Each call asks every provider once and returns a new instance. Whether the dependencies are
    // shared between instances is up to what the providers return.
    return newInstance(setCredentialsUseCaseProvider.get(), getCertStateUseCaseProvider.get(), tokenRepositoryProvider.get(), prefsRepositoryProvider.get(), busProvider.get(), executorsProvider.get());
  }

  /**
   * Static equivalent of the constructor, taking the same providers in the same order.
   */
  public static LoadCashboxInfoUseCase_Factory create(
      Provider<SetCredentialsUseCase> setCredentialsUseCaseProvider,
      Provider<GetCertStateUseCase> getCertStateUseCaseProvider,
      Provider<TokenRepository> tokenRepositoryProvider,
      Provider<PrefsRepository> prefsRepositoryProvider,
      Provider<Bus> busProvider,
      Provider<Executors> executorsProvider) {
    return new LoadCashboxInfoUseCase_Factory(setCredentialsUseCaseProvider, getCertStateUseCaseProvider, tokenRepositoryProvider, prefsRepositoryProvider, busProvider, executorsProvider);
  }

  /**
   * Every parameter has a distinct type, so passing them in the wrong order fails compilation
   * instead of wiring the wrong dependency.
   */
  public static LoadCashboxInfoUseCase newInstance(SetCredentialsUseCase setCredentialsUseCase,
      GetCertStateUseCase getCertStateUseCase,
      TokenRepository tokenRepository,
      PrefsRepository prefsRepository,
      Bus bus,
      Executors executors) {
    return new LoadCashboxInfoUseCase(setCredentialsUseCase, getCertStateUseCase, tokenRepository, prefsRepository, bus, executors);
  }
}
