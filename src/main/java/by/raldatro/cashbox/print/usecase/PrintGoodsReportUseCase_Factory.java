/*
 * Builds PrintGoodsReportUseCase objects for Dagger from three providers: a printer manager, a
 * preferences repository and executors. The providers are stored at construction and read only
 * when get() runs, once each per call and in that order. create() wraps the constructor, and
 * newInstance() builds the use case directly from resolved values.
 */
package by.raldatro.cashbox.print.usecase;

import by.raldatro.corelib.cashbox.prefs.PrefsRepository;
import by.raldatro.corelib.cashbox.printer.PrinterManager;
import by.raldatro.corelib.domain.executor.Executors;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PrintGoodsReportUseCase_Factory implements Factory<PrintGoodsReportUseCase> {
  private final Provider<PrinterManager> printerManagerProvider;

  private final Provider<PrefsRepository> prefsRepositoryProvider;

  private final Provider<Executors> executorsProvider;

  public PrintGoodsReportUseCase_Factory(Provider<PrinterManager> printerManagerProvider,
      Provider<PrefsRepository> prefsRepositoryProvider, Provider<Executors> executorsProvider) {
    this.printerManagerProvider = printerManagerProvider;
    this.prefsRepositoryProvider = prefsRepositoryProvider;
    this.executorsProvider = executorsProvider;
  }

  @Override
  public PrintGoodsReportUseCase get() {
    // Each call yields a new PrintGoodsReportUseCase because newInstance always invokes the
    // constructor, though the dependencies passed into it may still be shared.
    return newInstance(printerManagerProvider.get(), prefsRepositoryProvider.get(),
        executorsProvider.get());
  }

  public static PrintGoodsReportUseCase_Factory create(
      Provider<PrinterManager> printerManagerProvider,
      Provider<PrefsRepository> prefsRepositoryProvider, Provider<Executors> executorsProvider) {
    return new PrintGoodsReportUseCase_Factory(printerManagerProvider, prefsRepositoryProvider,
        executorsProvider);
  }

  public static PrintGoodsReportUseCase newInstance(PrinterManager printerManager,
      PrefsRepository prefsRepository, Executors executors) {
    return new PrintGoodsReportUseCase(printerManager, prefsRepository, executors);
  }
}
