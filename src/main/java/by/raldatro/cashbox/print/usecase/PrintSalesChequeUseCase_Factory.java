/*
 * Builds PrintSalesChequeUseCase objects for Dagger from providers of a printer manager, executors
 * and a preferences repository. The constructor only stores the providers. Each get() call reads
 * every provider once and passes the values to newInstance, which calls the use case constructor.
 */
package by.raldatro.cashbox.print.usecase;

import by.raldatro.corelib.cashbox.prefs.PrefsRepository;
import by.raldatro.corelib.cashbox.printer.PrinterManager;
import by.raldatro.corelib.domain.executor.Executors;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PrintSalesChequeUseCase_Factory implements Factory<PrintSalesChequeUseCase> {
  private final Provider<PrinterManager> printerManagerProvider;

  private final Provider<Executors> executorsProvider;

  private final Provider<PrefsRepository> prefsRepositoryProvider;

  public PrintSalesChequeUseCase_Factory(Provider<PrinterManager> printerManagerProvider,
      Provider<Executors> executorsProvider, Provider<PrefsRepository> prefsRepositoryProvider) {
    this.printerManagerProvider = printerManagerProvider;
    this.executorsProvider = executorsProvider;
    this.prefsRepositoryProvider = prefsRepositoryProvider;
  }

  @Override
  public PrintSalesChequeUseCase get() {
    return newInstance(printerManagerProvider.get(), executorsProvider.get(),
        prefsRepositoryProvider.get());
  }

  public static PrintSalesChequeUseCase_Factory create(
      Provider<PrinterManager> printerManagerProvider, Provider<Executors> executorsProvider,
      Provider<PrefsRepository> prefsRepositoryProvider) {
    return new PrintSalesChequeUseCase_Factory(printerManagerProvider, executorsProvider,
        prefsRepositoryProvider);
  }

  /**
   * Unlike PrintGoodsReportUseCase_Factory, executors come second and the preferences repository
   * third here. Callers of create() or newInstance() must keep this parameter order, or the code
   * will not compile against the mismatched types.
   */
  public static PrintSalesChequeUseCase newInstance(PrinterManager printerManager,
      Executors executors, PrefsRepository prefsRepository) {
    return new PrintSalesChequeUseCase(printerManager, executors, prefsRepository);
  }
}
