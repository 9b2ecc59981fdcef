/*
 * Builds PrintXReportUseCase objects for Dagger from providers of a token repository, a printer
 * manager and executors. The constructor only stores the three providers. get() resolves them once
 * each per call, in that order, and passes them to newInstance, while create() is a static wrapper
 * around the constructor.
 */
package by.raldatro.cashbox.print.usecase;

import by.raldatro.corelib.cashbox.printer.PrinterManager;
import by.raldatro.corelib.cashbox.token.TokenRepository;
import by.raldatro.corelib.domain.executor.Executors;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PrintXReportUseCase_Factory implements Factory<PrintXReportUseCase> {
  private final Provider<TokenRepository> tokenRepositoryProvider;

  private final Provider<PrinterManager> printerManagerProvider;

  private final Provider<Executors> executorsProvider;

  public PrintXReportUseCase_Factory(Provider<TokenRepository> tokenRepositoryProvider,
      Provider<PrinterManager> printerManagerProvider, Provider<Executors> executorsProvider) {
    this.tokenRepositoryProvider = tokenRepositoryProvider;
    this.printerManagerProvider = printerManagerProvider;
    this.executorsProvider = executorsProvider;
  }

  @Override
  public PrintXReportUseCase get() {
    return newInstance(tokenRepositoryProvider.get(), printerManagerProvider.get(),
        executorsProvider.get());
  }

  public static PrintXReportUseCase_Factory create(
      Provider<TokenRepository> tokenRepositoryProvider,
      Provider<PrinterManager> printerManagerProvider, Provider<Executors> executorsProvider) {
    return new PrintXReportUseCase_Factory(tokenRepositoryProvider, printerManagerProvider,
        executorsProvider);
  }

  /**
   * Takes dependencies that are already resolved, so code that builds the use case by hand can
   * skip providers. The token repository comes first, matching the PrintXReportUseCase
   * constructor.
   */
  public static PrintXReportUseCase newInstance(TokenRepository tokenRepository,
      PrinterManager printerManager, Executors executors) {
    return new PrintXReportUseCase(tokenRepository, printerManager, executors);
  }
}
