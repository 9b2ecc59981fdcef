/*
 * Builds PrintChequeByIdUseCase objects for Dagger from five providers: a cheque repository, the
 * use cases that print sales cheques, balance changes and Z reports, and executors. The
 * constructor only stores the providers, and nothing is resolved until get() runs. Each get() call
 * asks every provider once, in declaration order, and hands the five values to newInstance.
 * create() is a static shortcut for the constructor. newInstance() lets callers that already hold
 * the dependencies build the use case without any providers.
 */
package by.raldatro.cashbox.print.usecase;

import by.raldatro.corelib.cashbox.cheque.ChequeRepository;
import by.raldatro.corelib.domain.executor.Executors;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PrintChequeByIdUseCase_Factory implements Factory<PrintChequeByIdUseCase> {
  private final Provider<ChequeRepository> chequeRepositoryProvider;

  /**
   * Each get() call reads this provider again, so whether two built use cases share one print use
   * case depends on what the provider returns.
   */
  private final Provider<PrintSalesChequeUseCase> printSalesChequeUseCaseProvider;

  private final Provider<PrintBalanceChangeUseCase> printBalanceChangeUseCaseProvider;

  private final Provider<PrintZReportUseCase> printZReportUseCaseProvider;

  private final Provider<Executors> executorsProvider;

  public PrintChequeByIdUseCase_Factory(Provider<ChequeRepository> chequeRepositoryProvider,
      Provider<PrintSalesChequeUseCase> printSalesChequeUseCaseProvider,
      Provider<PrintBalanceChangeUseCase> printBalanceChangeUseCaseProvider,
      Provider<PrintZReportUseCase> printZReportUseCaseProvider,
      Provider<Executors> executorsProvider) {
    this.chequeRepositoryProvider = chequeRepositoryProvider;
    this.printSalesChequeUseCaseProvider = printSalesChequeUseCaseProvider;
    this.printBalanceChangeUseCaseProvider = printBalanceChangeUseCaseProvider;
    this.printZReportUseCaseProvider = printZReportUseCaseProvider;
    this.executorsProvider = executorsProvider;
  }

  @Override
  public PrintChequeByIdUseCase get() {
    return newInstance(chequeRepositoryProvider.get(), printSalesChequeUseCaseProvider.get(),
        printBalanceChangeUseCaseProvider.get(), printZReportUseCaseProvider.get(),
        executorsProvider.get());
  }

  public static PrintChequeByIdUseCase_Factory create(
      Provider<ChequeRepository> chequeRepositoryProvider,
      Provider<PrintSalesChequeUseCase> printSalesChequeUseCaseProvider,
      Provider<PrintBalanceChangeUseCase> printBalanceChangeUseCaseProvider,
      Provider<PrintZReportUseCase> printZReportUseCaseProvider,
      Provider<Executors> executorsProvider) {
    return new PrintChequeByIdUseCase_Factory(chequeRepositoryProvider,
        printSalesChequeUseCaseProvider, printBalanceChangeUseCaseProvider,
        printZReportUseCaseProvider, executorsProvider);
  }

  /**
   * Parameter order must match the PrintChequeByIdUseCase constructor exactly, because the five
   * arguments are passed through by position with no null checks.
   */
  public static PrintChequeByIdUseCase newInstance(ChequeRepository chequeRepository,
      PrintSalesChequeUseCase printSalesChequeUseCase,
      PrintBalanceChangeUseCase printBalanceChangeUseCase,
      PrintZReportUseCase printZReportUseCase, Executors executors) {
    return new PrintChequeByIdUseCase(chequeRepository, printSalesChequeUseCase,
        printBalanceChangeUseCase, printZReportUseCase, executors);
  }
}
