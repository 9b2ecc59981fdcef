/*
 * Builds PrintBalanceChangeUseCase objects for Dagger: the factory keeps a provider for the
 * printer manager and one for executors, and each get() call pulls a value from both and passes
 * them to the constructor through newInstance.
 */
package by.raldatro.cashbox.print.usecase;

import by.raldatro.corelib.cashbox.printer.PrinterManager;
import by.raldatro.corelib.domain.executor.Executors;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PrintBalanceChangeUseCase_Factory implements Factory<PrintBalanceChangeUseCase> {
  private final Provider<PrinterManager> printerManagerProvider;

  private final Provider<Executors> executorsProvider;

  public PrintBalanceChangeUseCase_Factory(Provider<PrinterManager> printerManagerProvider,
      Provider<Executors> executorsProvider) {
    this.printerManagerProvider = printerManagerProvider;
    this.executorsProvider = executorsProvider;
  }

  @Override
  public PrintBalanceChangeUseCase get() {
    // Java evaluates arguments left to right, so on every call the printer manager provider is
    // asked before the executors provider.
    return newInstance(printerManagerProvider.get(), executorsProvider.get());
  }

  public static PrintBalanceChangeUseCase_Factory create(
      Provider<PrinterManager> printerManagerProvider, Provider<Executors> executorsProvider) {
    return new PrintBalanceChangeUseCase_Factory(printerManagerProvider, executorsProvider);
  }

  public static PrintBalanceChangeUseCase newInstance(PrinterManager printerManager,
      Executors executors) {
    return new PrintBalanceChangeUseCase(printerManager, executors);
  }
}
