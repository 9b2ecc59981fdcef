/*
 * Builds PrintZReportUseCase objects for Dagger from providers of a printer manager, a cheque
 * repository and executors. The providers are kept as given and read only inside get(), once each
 * per call and in that order. newInstance then passes the values to the use case constructor.
 */
package by.raldatro.cashbox.print.usecase;

import by.raldatro.corelib.cashbox.cheque.ChequeRepository;
import by.raldatro.corelib.cashbox.printer.PrinterManager;
import by.raldatro.corelib.domain.executor.Executors;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PrintZReportUseCase_Factory implements Factory<PrintZReportUseCase> {
  private final Provider<PrinterManager> printerManagerProvider;

  private final Provider<ChequeRepository> chequeRepositoryProvider;

  private final Provider<Executors> executorsProvider;

  public PrintZReportUseCase_Factory(Provider<PrinterManager> printerManagerProvider,
      Provider<ChequeRepository> chequeRepositoryProvider, Provider<Executors> executorsProvider) {
    this.printerManagerProvider = printerManagerProvider;
    this.chequeRepositoryProvider = chequeRepositoryProvider;
    this.executorsProvider = executorsProvider;
  }

  @Override
  public PrintZReportUseCase get() {
    // A fresh PrintZReportUseCase is built on every call and nothing in this factory caches the
    // result, so any sharing must come from how the factory itself is wrapped.
    return newInstance(printerManagerProvider.get(), chequeRepositoryProvider.get(),
        executorsProvider.get());
  }

  public static PrintZReportUseCase_Factory create(
      Provider<PrinterManager> printerManagerProvider,
      Provider<ChequeRepository> chequeRepositoryProvider, Provider<Executors> executorsProvider) {
    return new PrintZReportUseCase_Factory(printerManagerProvider, chequeRepositoryProvider,
        executorsProvider);
  }

  public static PrintZReportUseCase newInstance(PrinterManager printerManager,
      ChequeRepository chequeRepository, Executors executors) {
    return new PrintZReportUseCase(printerManager, chequeRepository, executors);
  }
}
