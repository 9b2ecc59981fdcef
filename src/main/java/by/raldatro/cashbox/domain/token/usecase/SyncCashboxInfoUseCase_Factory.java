/*
 * Dagger factory for SyncCashboxInfoUseCase. It keeps one Provider per constructor dependency and
 * resolves them only when get is called, building a new use case each time. create wraps providers
 * into a factory, and newInstance builds the use case from values that are already resolved.
 */
package by.raldatro.cashbox.domain.token.usecase;

import by.raldatro.corelib.cashbox.prefs.PrefsRepository;
import by.raldatro.corelib.cashbox.work.WorkRepository;
import by.raldatro.corelib.domain.bus.Bus;
import by.raldatro.corelib.domain.executor.Executors;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SyncCashboxInfoUseCase_Factory implements Factory<SyncCashboxInfoUseCase> {
  /**
   * Providers are stored unresolved, and get is the only place in this class where they are asked
   * for values.
   */
  private final Provider<LoadCashboxInfoUseCase> loadCashboxInfoUseCaseProvider;

  private final Provider<PrefsRepository> prefsRepositoryProvider;

  private final Provider<WorkRepository> workRepositoryProvider;

  private final Provider<Bus> busProvider;

  private final Provider<Executors> executorsProvider;

  public SyncCashboxInfoUseCase_Factory(Provider<LoadCashboxInfoUseCase> loadCashboxInfoUseCaseProvider,
      Provider<PrefsRepository> prefsRepositoryProvider,
      Provider<WorkRepository> workRepositoryProvider,
      Provider<Bus> busProvider,
      Provider<Executors> executorsProvider) {
    this.loadCashboxInfoUseCaseProvider = loadCashboxInfoUseCaseProvider;
    this.prefsRepositoryProvider = prefsRepositoryProvider;
    this.workRepositoryProvider = workRepositoryProvider;
    this.busProvider = busProvider;
    this.executorsProvider = executorsProvider;
  }

  @Override
  public SyncCashboxInfoUseCase get() {
    // Each call asks all five providers once and returns a new instance, in the constructor's
    // parameter order.
    return newInstance(loadCashboxInfoUseCaseProvider.get(), prefsRepositoryProvider.get(), workRepositoryProvider.get(), busProvider.get(), executorsProvider.get());
  }

  public static SyncCashboxInfoUseCase_Factory create(
      Provider<LoadCashboxInfoUseCase> loadCashboxInfoUseCaseProvider,
      Provider<PrefsRepository> prefsRepositoryProvider,
      Provider<WorkRepository> workRepositoryProvider,
      Provider<Bus> busProvider,
      Provider<Executors> executorsProvider) {
    return new SyncCashboxInfoUseCase_Factory(loadCashboxInfoUseCaseProvider, prefsRepositoryProvider, workRepositoryProvider, busProvider, executorsProvider);
  }

  /**
   * Every parameter has a distinct type, so passing them in the wrong order fails compilation
   * instead of wiring the wrong dependency.
   */
  public static SyncCashboxInfoUseCase newInstance(LoadCashboxInfoUseCase loadCashboxInfoUseCase,
      PrefsRepository prefsRepository,
      WorkRepository workRepository,
      Bus bus,
      Executors executors) {
    return new SyncCashboxInfoUseCase(loadCashboxInfoUseCase, prefsRepository, workRepository, bus, executors);
  }
}
