/*
 * Builds the cashbox service's object graph with Dagger. A Builder collects the module instances,
 * and the private constructor runs initialize once to fill a fixed set of Provider fields. The two
 * public entry points, cashboxHttpServer and inject, assemble their results from those providers.
 * Providers wrapped in DoubleCheck hand out one shared instance per component, while the private
 * get methods and the unwrapped factories create a new object on every call. So use cases are
 * rebuilt each time, but repositories, executors, bus, logger, printer and currency managers are
 * shared. Three providers start as DelegateFactory placeholders and are filled later in initialize
 * to close a dependency cycle among the token, prefs and work repositories.
 */
package by.raldatro.cashbox.service.di.component;

import by.raldatro.cashbox.domain.cashier.CashierRepository;
import by.raldatro.cashbox.domain.email.usecase.SendChequeToEmailUseCase;
import by.raldatro.cashbox.domain.email.usecase.SendXReportToEmailUseCase;
import by.raldatro.cashbox.domain.goods.GoodsRepository;
import by.raldatro.cashbox.domain.goods.usecase.LoadGoodsReportUseCase;
import by.raldatro.cashbox.domain.goods.usecase.LoadGoodsUseCase;
import by.raldatro.cashbox.domain.goods.usecase.SearchGoodsUseCase;
import by.raldatro.cashbox.domain.goods.usecase.UpdateGoodsUseCase;
import by.raldatro.cashbox.domain.shift.usecase.CloseShiftUseCase;
import by.raldatro.cashbox.domain.shift.usecase.OpenShiftUseCase;
import by.raldatro.cashbox.domain.token.usecase.LoadCashboxInfoUseCase;
import by.raldatro.cashbox.domain.token.usecase.LoadCashboxInfoUseCase_Factory;
import by.raldatro.cashbox.domain.token.usecase.SyncCashboxInfoUseCase;
import by.raldatro.cashbox.domain.token.usecase.SyncCashboxInfoUseCase_Factory;
import by.raldatro.cashbox.domain.user.usecase.ChangePasswordUseCase;
import by.raldatro.cashbox.domain.user.usecase.UserAuthUseCase;
import by.raldatro.cashbox.externalapi.usecase.CommandUseCase;
import by.raldatro.cashbox.print.usecase.PrintBalanceChangeUseCase;
import by.raldatro.cashbox.print.usecase.PrintChequeByIdUseCase;
import by.raldatro.cashbox.print.usecase.PrintGoodsReportUseCase;
import by.raldatro.cashbox.print.usecase.PrintSalesChequeUseCase;
import by.raldatro.cashbox.print.usecase.PrintXReportUseCase;
import by.raldatro.cashbox.print.usecase.PrintZReportUseCase;
import by.raldatro.cashbox.service.CashboxService;
import by.raldatro.cashbox.service.CashboxService_MembersInjector;
import by.raldatro.cashbox.service.api.ServiceCommandUseCase;
import by.raldatro.cashbox.service.common.PrefsManager;
import by.raldatro.cashbox.service.common.ServiceRepository;
import by.raldatro.cashbox.service.common.token.TokenDeviceManager;
import by.raldatro.cashbox.service.core.FilePrefs;
import by.raldatro.cashbox.service.core.FiscalFactory;
import by.raldatro.cashbox.service.core.FiscalFactory_Factory;
import by.raldatro.cashbox.service.core.StartParams;
import by.raldatro.cashbox.service.di.module.InputParamModule;
import by.raldatro.cashbox.service.di.module.InputParamModule_ProvidesStartParamsFactory;
import by.raldatro.cashbox.service.di.module.RepositoryModule;
import by.raldatro.cashbox.service.di.module.RepositoryModule_ProvidesCashierRepositoryFactory;
import by.raldatro.cashbox.service.di.module.RepositoryModule_ProvidesChequeRepositoryFactory;
import by.raldatro.cashbox.service.di.module.RepositoryModule_ProvidesGoodsRepositoryFactory;
import by.raldatro.cashbox.service.di.module.RepositoryModule_ProvidesPrefsRepositoryExtFactory;
import by.raldatro.cashbox.service.di.module.RepositoryModule_ProvidesPrefsRepositoryFactory;
import by.raldatro.cashbox.service.di.module.RepositoryModule_ProvidesServiceRepositoryFactory;
import by.raldatro.cashbox.service.di.module.RepositoryModule_ProvidesTokenRepositoryFactory;
import by.raldatro.cashbox.service.di.module.RepositoryModule_ProvidesWorkRepositoryFactory;
import by.raldatro.cashbox.service.di.module.ServiceModule;
import by.raldatro.cashbox.service.di.module.ServiceModule_ProvidesBusFactory;
import by.raldatro.cashbox.service.di.module.ServiceModule_ProvidesCardManagerFactory;
import by.raldatro.cashbox.service.di.module.ServiceModule_ProvidesConnectionSourceFactory;
import by.raldatro.cashbox.service.di.module.ServiceModule_ProvidesCurrencyManagerFactory;
import by.raldatro.cashbox.service.di.module.ServiceModule_ProvidesDeviceModelCheckerFactory;
import by.raldatro.cashbox.service.di.module.ServiceModule_ProvidesExecutorsFactory;
import by.raldatro.cashbox.service.di.module.ServiceModule_ProvidesFilePrefsFactory;
import by.raldatro.cashbox.service.di.module.ServiceModule_ProvidesLoggerFactory;
import by.raldatro.cashbox.service.di.module.ServiceModule_ProvidesPreferencesFactory;
import by.raldatro.cashbox.service.di.module.ServiceModule_ProvidesPrefsManagerFactory;
import by.raldatro.cashbox.service.di.module.ServiceModule_ProvidesPrinterManagerFactory;
import by.raldatro.cashbox.service.di.module.ServiceModule_ProvidesTokenDeviceManagerFactory;
import by.raldatro.cashbox.service.impl.checker.ConnectionChecker;
import by.raldatro.cashbox.service.impl.checker.ConnectionChecker_Factory;
import by.raldatro.cashbox.service.impl.currency.ServiceCurrencyManager_Factory;
import by.raldatro.cashbox.service.impl.database.Database;
import by.raldatro.cashbox.service.impl.database.Database_Factory;
import by.raldatro.cashbox.service.impl.executor.ServiceExecutors_Factory;
import by.raldatro.cashbox.service.impl.logger.ServiceLogger_Factory;
import by.raldatro.cashbox.service.impl.prefs.PrefsRepositoryExt;
import by.raldatro.cashbox.service.impl.prefs.ServicePrefsManager;
import by.raldatro.cashbox.service.impl.prefs.ServicePrefsManager_Factory;
import by.raldatro.cashbox.service.impl.printer.ServicePrinterManager;
import by.raldatro.cashbox.service.impl.printer.ServicePrinterManager_Factory;
import by.raldatro.cashbox.service.impl.repository.ServiceCashierRepository_Factory;
import by.raldatro.cashbox.service.impl.repository.ServiceChequeRepository;
import by.raldatro.cashbox.service.impl.repository.ServiceChequeRepository_Factory;
import by.raldatro.cashbox.service.impl.repository.ServiceDeviceModelChecker_Factory;
import by.raldatro.cashbox.service.impl.repository.ServiceGoodsRepository;
import by.raldatro.cashbox.service.impl.repository.ServiceGoodsRepository_Factory;
import by.raldatro.cashbox.service.impl.repository.ServicePrefsRepository;
import by.raldatro.cashbox.service.impl.repository.ServicePrefsRepository_Factory;
import by.raldatro.cashbox.service.impl.repository.ServiceServiceRepository;
import by.raldatro.cashbox.service.impl.repository.ServiceServiceRepository_Factory;
import by.raldatro.cashbox.service.impl.repository.ServiceTokenRepository;
import by.raldatro.cashbox.service.impl.repository.ServiceTokenRepository_Factory;
import by.raldatro.cashbox.service.impl.repository.ServiceWorkRepository;
import by.raldatro.cashbox.service.impl.repository.ServiceWorkRepository_Factory;
import by.raldatro.cashbox.service.impl.token.ServiceTokenDeviceManager;
import by.raldatro.cashbox.service.impl.token.ServiceTokenDeviceManager_Factory;
import by.raldatro.cashbox.service.web.CashboxHttpServer;
import by.raldatro.cashbox.service.web.handler.CommandHandler;
import by.raldatro.corelib.cashbox.card.CardManager;
import by.raldatro.corelib.cashbox.card.NoCardManager_Factory;
import by.raldatro.corelib.cashbox.cashier.usecase.SetCurrentCashierUseCase;
import by.raldatro.corelib.cashbox.changebalance.usecase.CreateDepositUseCase;
import by.raldatro.corelib.cashbox.changebalance.usecase.CreateWithdrawUseCase;
import by.raldatro.corelib.cashbox.cheque.ChequeRepository;
import by.raldatro.corelib.cashbox.cheque.usecase.ClearChequesUseCase;
import by.raldatro.corelib.cashbox.cheque.usecase.RegisterCancellationUseCase;
import by.raldatro.corelib.cashbox.creds.usecase.SetCredentialsUseCase;
import by.raldatro.corelib.cashbox.creds.usecase.SetCredentialsUseCase_Factory;
import by.raldatro.corelib.cashbox.currency.CurrencyManager;
import by.raldatro.corelib.cashbox.device.DeviceModelChecker;
import by.raldatro.corelib.cashbox.history.usecase.LoadChequeListUseCase;
import by.raldatro.corelib.cashbox.moneyback.usecase.CreateMoneyBackUseCase;
import by.raldatro.corelib.cashbox.prefs.PrefsRepository;
import by.raldatro.corelib.cashbox.printer.PrinterManager;
import by.raldatro.corelib.cashbox.report.usecase.CreateXReportUseCase;
import by.raldatro.corelib.cashbox.rollback.usecase.CreateRollbackUseCase;
import by.raldatro.corelib.cashbox.sale.usecase.SaleUseCase;
import by.raldatro.corelib.cashbox.token.TokenRepository;
import by.raldatro.corelib.cashbox.token.usecase.ChangePinCodeUseCase;
import by.raldatro.corelib.cashbox.token.usecase.CheckDeviceAuthorizedUseCase;
import by.raldatro.corelib.cashbox.token.usecase.CheckPinCodeUseCase;
import by.raldatro.corelib.cashbox.token.usecase.GetCertStateUseCase;
import by.raldatro.corelib.cashbox.token.usecase.GetCertStateUseCase_Factory;
import by.raldatro.corelib.cashbox.token.usecase.LoadNotSendEventsUseCase;
import by.raldatro.corelib.cashbox.token.usecase.LoadTokenErrorUseCase;
import by.raldatro.corelib.cashbox.token.usecase.LoadTokenInfoUseCase;
import by.raldatro.corelib.cashbox.token.usecase.LogoutUseCase;
import by.raldatro.corelib.cashbox.token.usecase.RequestSyncDocumentsUseCase;
import by.raldatro.corelib.cashbox.token.usecase.RequestSyncEventsUseCase;
import by.raldatro.corelib.cashbox.token.usecase.ValidateTimeUseCase;
import by.raldatro.corelib.cashbox.work.WorkRepository;
import by.raldatro.corelib.domain.bus.Bus;
import by.raldatro.corelib.domain.bus.RxBus;
import by.raldatro.corelib.domain.bus.RxBus_Factory;
import by.raldatro.corelib.domain.executor.Executors;
import by.raldatro.corelib.domain.utils.Logger;

import com.j256.ormlite.support.ConnectionSource;

import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.util.prefs.Preferences;

import javax.inject.Provider;

/**
 * Implements ServiceComponent and can be created only through builder(). Every provider is an
 * instance field, so two components built separately each hold their own singletons, even when
 * they are given the same module objects.
 */
@SuppressWarnings("unchecked")
public final class DaggerServiceComponent implements ServiceComponent {
  /**
   * Memoized logger provider, so the same Logger reaches the token device manager, the printer
   * manager, CommandHandler, CashboxHttpServer and the injected CashboxService.
   */
  private Provider<Logger> providesLoggerProvider;
  private Provider<FilePrefs> providesFilePrefsProvider;
  private Provider<Preferences> providesPreferencesProvider;
  /**
   * Not wrapped in DoubleCheck, so each get() builds a new ServicePrefsManager over the shared
   * FilePrefs and Preferences.
   */
  private Provider<ServicePrefsManager> servicePrefsManagerProvider;
  /**
   * Also unscoped: each get() yields a new FiscalFactory, which in turn pulls a new
   * ServicePrefsManager from the provider above.
   */
  private Provider<FiscalFactory> fiscalFactoryProvider;
  private Provider<ConnectionSource> providesConnectionSourceProvider;
  /**
   * One Database per component over one ConnectionSource; the service, goods and cheque
   * repositories are all built from this same provider.
   */
  private Provider<Database> databaseProvider;
  private Provider<ServiceServiceRepository> serviceServiceRepositoryProvider;
  private Provider<ServiceRepository> providesServiceRepositoryProvider;
  private Provider<PrefsManager> providesPrefsManagerProvider;
  private Provider<ServiceTokenDeviceManager> serviceTokenDeviceManagerProvider;
  private Provider<TokenDeviceManager> providesTokenDeviceManagerProvider;
  /**
   * Holds a DelegateFactory rather than a memoized provider directly; its real provider is
   * attached only near the end of initialize, so get() must not be called on it before
   * construction completes.
   */
  private Provider<TokenRepository> providesTokenRepositoryProvider;
  private Provider<Executors> providesExecutorsProvider;
  private Provider<SetCredentialsUseCase> setCredentialsUseCaseProvider;
  private Provider<GetCertStateUseCase> getCertStateUseCaseProvider;
  /**
   * Same placeholder arrangement as the token repository provider, filled after PrefsRepositoryExt
   * exists.
   */
  private Provider<PrefsRepository> providesPrefsRepositoryProvider;
  private Provider<RxBus> rxBusProvider;
  /**
   * Bus is exposed through the memoized RxBus, so LoadCashboxInfoUseCase, SyncCashboxInfoUseCase,
   * the HTTP server and the injected service all publish and listen on one bus.
   */
  private Provider<Bus> providesBusProvider;
  private Provider<LoadCashboxInfoUseCase> loadCashboxInfoUseCaseProvider;
  /**
   * Third placeholder in the cycle, needed by SyncCashboxInfoUseCase before the work repository
   * can be built.
   */
  private Provider<WorkRepository> providesWorkRepositoryProvider;
  private Provider<SyncCashboxInfoUseCase> syncCashboxInfoUseCaseProvider;
  private Provider<ServiceWorkRepository> serviceWorkRepositoryProvider;
  private Provider<ServicePrefsRepository> servicePrefsRepositoryProvider;
  private Provider<PrefsRepositoryExt> providesPrefsRepositoryExtProvider;
  private Provider<ServiceTokenRepository> serviceTokenRepositoryProvider;
  private Provider<CardManager> providesCardManagerProvider;
  private Provider<ServiceGoodsRepository> serviceGoodsRepositoryProvider;
  private Provider<GoodsRepository> providesGoodsRepositoryProvider;
  private Provider<ServiceChequeRepository> serviceChequeRepositoryProvider;
  private Provider<ChequeRepository> providesChequeRepositoryProvider;
  private Provider<ServicePrinterManager> servicePrinterManagerProvider;
  private Provider<PrinterManager> providesPrinterManagerProvider;
  private Provider<CurrencyManager> providesCurrencyManagerProvider;
  private Provider<CashierRepository> providesCashierRepositoryProvider;
  private Provider<DeviceModelChecker> providesDeviceModelCheckerProvider;
  /**
   * StartParams come only from the InputParamModule passed to the builder, which build() requires.
   */
  private Provider<StartParams> providesStartParamsProvider;
  private Provider<ConnectionChecker> connectionCheckerProvider;

  /**
   * Called only from Builder.build(). After initialize returns, no provider field is reassigned,
   * so every later call reads a complete, fixed graph.
   */
  private DaggerServiceComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each private get method constructs a new use case per call. Its collaborators come from the
   * shared providers, so separate use case objects still point at the same token repository and
   * executors.
   */
  private GetCertStateUseCase getGetCertStateUseCase() {
    return new GetCertStateUseCase(providesTokenRepositoryProvider.get(), providesExecutorsProvider.get());
  }

  private UpdateGoodsUseCase getUpdateGoodsUseCase() {
    return new UpdateGoodsUseCase(providesTokenRepositoryProvider.get(), providesGoodsRepositoryProvider.get(), providesExecutorsProvider.get());
  }

  private CreateDepositUseCase getCreateDepositUseCase() {
    return new CreateDepositUseCase(providesTokenRepositoryProvider.get(), providesChequeRepositoryProvider.get(), providesPrefsRepositoryProvider.get(), providesExecutorsProvider.get());
  }

  private SetCredentialsUseCase getSetCredentialsUseCase() {
    return new SetCredentialsUseCase(providesTokenRepositoryProvider.get(), providesExecutorsProvider.get());
  }

  private LoadCashboxInfoUseCase getLoadCashboxInfoUseCase() {
    // Gets fresh SetCredentials and GetCertState use cases from the helper methods, not from the
    // setCredentialsUseCaseProvider and getCertStateUseCaseProvider fields. Those fields only feed
    // the provider chain built in initialize.
    return new LoadCashboxInfoUseCase(getSetCredentialsUseCase(), getGetCertStateUseCase(), providesTokenRepositoryProvider.get(), providesPrefsRepositoryProvider.get(), providesBusProvider.get(), providesExecutorsProvider.get());
  }

  private OpenShiftUseCase getOpenShiftUseCase() {
    // One call creates two separate GetCertStateUseCase objects: one passed directly and one built
    // inside getLoadCashboxInfoUseCase. It also creates its own UpdateGoods and CreateDeposit use
    // cases.
    return new OpenShiftUseCase(getGetCertStateUseCase(), providesTokenRepositoryProvider.get(), providesPrefsRepositoryProvider.get(), providesCardManagerProvider.get(), getUpdateGoodsUseCase(), getCreateDepositUseCase(), getLoadCashboxInfoUseCase(), providesExecutorsProvider.get());
  }

  private ValidateTimeUseCase getValidateTimeUseCase() {
    return new ValidateTimeUseCase(providesTokenRepositoryProvider.get(), providesExecutorsProvider.get());
  }

  private CreateWithdrawUseCase getCreateWithdrawUseCase() {
    return new CreateWithdrawUseCase(providesTokenRepositoryProvider.get(), providesChequeRepositoryProvider.get(), providesPrefsRepositoryProvider.get(), providesExecutorsProvider.get());
  }

  private SaleUseCase getSaleUseCase() {
    // The CreateDeposit and CreateWithdraw instances made here are distinct from those that
    // getCommandUseCase passes alongside the SaleUseCase.
    return new SaleUseCase(getValidateTimeUseCase(), getCreateDepositUseCase(), getCreateWithdrawUseCase(), providesPrefsRepositoryProvider.get(), providesTokenRepositoryProvider.get(), providesChequeRepositoryProvider.get(), providesCardManagerProvider.get(), providesExecutorsProvider.get());
  }

  private PrintSalesChequeUseCase getPrintSalesChequeUseCase() {
    return new PrintSalesChequeUseCase(providesPrinterManagerProvider.get(), providesExecutorsProvider.get(), providesPrefsRepositoryProvider.get());
  }

  private CloseShiftUseCase getCloseShiftUseCase() {
    // CloseShiftUseCase is the only use case here that receives the work repository, the goods
    // repository and its own CreateWithdrawUseCase together.
    return new CloseShiftUseCase(providesTokenRepositoryProvider.get(), getCreateWithdrawUseCase(), providesChequeRepositoryProvider.get(), providesCardManagerProvider.get(), providesWorkRepositoryProvider.get(), providesGoodsRepositoryProvider.get(), providesPrefsRepositoryProvider.get(), providesExecutorsProvider.get());
  }

  private PrintBalanceChangeUseCase getPrintBalanceChangeUseCase() {
    return new PrintBalanceChangeUseCase(providesPrinterManagerProvider.get(), providesExecutorsProvider.get());
  }

  private PrintZReportUseCase getPrintZReportUseCase() {
    return new PrintZReportUseCase(providesPrinterManagerProvider.get(), providesChequeRepositoryProvider.get(), providesExecutorsProvider.get());
  }

  private CreateMoneyBackUseCase getCreateMoneyBackUseCase() {
    // MoneyBack and Rollback each build their own deposit and withdraw use cases through the
    // helper methods, so none of these objects are shared between the two.
    return new CreateMoneyBackUseCase(providesTokenRepositoryProvider.get(), providesChequeRepositoryProvider.get(), providesCardManagerProvider.get(), providesPrefsRepositoryProvider.get(), getCreateDepositUseCase(), getCreateWithdrawUseCase(), providesExecutorsProvider.get());
  }

  private CreateRollbackUseCase getCreateRollbackUseCase() {
    return new CreateRollbackUseCase(providesTokenRepositoryProvider.get(), providesChequeRepositoryProvider.get(), providesCardManagerProvider.get(), providesPrefsRepositoryProvider.get(), getCreateDepositUseCase(), getCreateWithdrawUseCase(), providesExecutorsProvider.get());
  }

  private CreateXReportUseCase getCreateXReportUseCase() {
    return new CreateXReportUseCase(providesTokenRepositoryProvider.get(), providesExecutorsProvider.get());
  }

  private PrintXReportUseCase getPrintXReportUseCase() {
    return new PrintXReportUseCase(providesTokenRepositoryProvider.get(), providesPrinterManagerProvider.get(), providesExecutorsProvider.get());
  }

  private PrintChequeByIdUseCase getPrintChequeByIdUseCase() {
    // Receives newly built print use cases of its own, separate from the PrintSalesCheque,
    // PrintBalanceChange and PrintZReport instances passed to CommandUseCase.
    return new PrintChequeByIdUseCase(providesChequeRepositoryProvider.get(), getPrintSalesChequeUseCase(), getPrintBalanceChangeUseCase(), getPrintZReportUseCase(), providesExecutorsProvider.get());
  }

  private RegisterCancellationUseCase getRegisterCancellationUseCase() {
    return new RegisterCancellationUseCase(providesTokenRepositoryProvider.get(), providesExecutorsProvider.get());
  }

  private CommandUseCase getCommandUseCase() {
    // Assembles fourteen use cases passed directly, plus the nested ones they build, on every
    // call. Any state a use case keeps in its own fields is therefore private to that copy.
    // Anything kept in the shared repositories, printer manager or currency manager is seen by all
    // of them.
    return new CommandUseCase(getOpenShiftUseCase(), getSaleUseCase(), getPrintSalesChequeUseCase(), getCloseShiftUseCase(), getPrintBalanceChangeUseCase(), getPrintZReportUseCase(), getCreateDepositUseCase(), getCreateWithdrawUseCase(), getCreateMoneyBackUseCase(), getCreateRollbackUseCase(), getCreateXReportUseCase(), getPrintXReportUseCase(), getPrintChequeByIdUseCase(), getRegisterCancellationUseCase(), providesCurrencyManagerProvider.get(), providesPrefsRepositoryProvider.get(), providesTokenRepositoryProvider.get(), providesExecutorsProvider.get());
  }

  private ChangePinCodeUseCase getChangePinCodeUseCase() {
    return new ChangePinCodeUseCase(providesTokenRepositoryProvider.get(), providesExecutorsProvider.get());
  }

  private LoadTokenInfoUseCase getLoadTokenInfoUseCase() {
    return new LoadTokenInfoUseCase(providesTokenRepositoryProvider.get(), providesExecutorsProvider.get());
  }

  private LoadTokenErrorUseCase getLoadTokenErrorUseCase() {
    return new LoadTokenErrorUseCase(providesTokenRepositoryProvider.get(), providesExecutorsProvider.get());
  }

  private RequestSyncDocumentsUseCase getRequestSyncDocumentsUseCase() {
    return new RequestSyncDocumentsUseCase(providesTokenRepositoryProvider.get(), providesExecutorsProvider.get());
  }

  private RequestSyncEventsUseCase getRequestSyncEventsUseCase() {
    return new RequestSyncEventsUseCase(providesTokenRepositoryProvider.get(), providesExecutorsProvider.get());
  }

  private LoadChequeListUseCase getLoadChequeListUseCase() {
    return new LoadChequeListUseCase(providesPrefsRepositoryProvider.get(), providesChequeRepositoryProvider.get(), providesExecutorsProvider.get());
  }

  private ClearChequesUseCase getClearChequesUseCase() {
    return new ClearChequesUseCase(providesChequeRepositoryProvider.get(), providesExecutorsProvider.get());
  }

  private UserAuthUseCase getUserAuthUseCase() {
    // Carries its own LoadCashboxInfoUseCase and ClearChequesUseCase. The LoadCashboxInfoUseCase
    // given separately to ServiceCommandUseCase is a different instance.
    return new UserAuthUseCase(providesTokenRepositoryProvider.get(), getLoadCashboxInfoUseCase(), getClearChequesUseCase(), providesGoodsRepositoryProvider.get(), providesCashierRepositoryProvider.get(), providesExecutorsProvider.get());
  }

  private SendChequeToEmailUseCase getSendChequeToEmailUseCase() {
    return new SendChequeToEmailUseCase(providesTokenRepositoryProvider.get(), providesExecutorsProvider.get());
  }

  private SendXReportToEmailUseCase getSendXReportToEmailUseCase() {
    return new SendXReportToEmailUseCase(providesTokenRepositoryProvider.get(), providesExecutorsProvider.get());
  }

  private LoadGoodsUseCase getLoadGoodsUseCase() {
    return new LoadGoodsUseCase(providesGoodsRepositoryProvider.get(), providesExecutorsProvider.get());
  }

  private SearchGoodsUseCase getSearchGoodsUseCase() {
    return new SearchGoodsUseCase(providesGoodsRepositoryProvider.get(), providesExecutorsProvider.get());
  }

  private LoadGoodsReportUseCase getLoadGoodsReportUseCase() {
    return new LoadGoodsReportUseCase(providesTokenRepositoryProvider.get(), providesPrefsRepositoryProvider.get(), providesChequeRepositoryProvider.get(), providesExecutorsProvider.get());
  }

  private PrintGoodsReportUseCase getPrintGoodsReportUseCase() {
    return new PrintGoodsReportUseCase(providesPrinterManagerProvider.get(), providesPrefsRepositoryProvider.get(), providesExecutorsProvider.get());
  }

  private LoadNotSendEventsUseCase getLoadNotSendEventsUseCase() {
    return new LoadNotSendEventsUseCase(providesTokenRepositoryProvider.get(), providesExecutorsProvider.get());
  }

  private SetCurrentCashierUseCase getSetCurrentCashierUseCase() {
    return new SetCurrentCashierUseCase(providesTokenRepositoryProvider.get(), providesPrefsRepositoryProvider.get(), providesExecutorsProvider.get());
  }

  private ChangePasswordUseCase getChangePasswordUseCase() {
    return new ChangePasswordUseCase(providesTokenRepositoryProvider.get(), providesExecutorsProvider.get());
  }

  private ServiceCommandUseCase getServiceCommandUseCase() {
    // Builds the second command entry point from newly created token, cheque, goods, email,
    // report, cashier and password use cases. It shares only the token and prefs repositories,
    // printer manager, currency manager and executors with CommandUseCase.
    return new ServiceCommandUseCase(getChangePinCodeUseCase(), getLoadTokenInfoUseCase(), getLoadTokenErrorUseCase(), getRequestSyncDocumentsUseCase(), getRequestSyncEventsUseCase(), providesTokenRepositoryProvider.get(), getPrintChequeByIdUseCase(), getLoadChequeListUseCase(), getUserAuthUseCase(), providesPrinterManagerProvider.get(), getSendChequeToEmailUseCase(), getSendXReportToEmailUseCase(), getCreateXReportUseCase(), providesCurrencyManagerProvider.get(), getLoadCashboxInfoUseCase(), getLoadGoodsUseCase(), getSearchGoodsUseCase(), getLoadGoodsReportUseCase(), getPrintGoodsReportUseCase(), getLoadNotSendEventsUseCase(), getSetCurrentCashierUseCase(), getChangePasswordUseCase(), providesPrefsRepositoryProvider.get(), providesExecutorsProvider.get());
  }

  private CommandHandler getCommandHandler() {
    // Each call yields a new handler wrapping newly built CommandUseCase and ServiceCommandUseCase
    // graphs plus the shared logger.
    return new CommandHandler(getCommandUseCase(), getServiceCommandUseCase(), providesLoggerProvider.get());
  }

  private LogoutUseCase getLogoutUseCase() {
    return new LogoutUseCase(providesTokenRepositoryProvider.get(), providesExecutorsProvider.get());
  }

  private CheckDeviceAuthorizedUseCase getCheckDeviceAuthorizedUseCase() {
    return new CheckDeviceAuthorizedUseCase(providesTokenRepositoryProvider.get(), providesExecutorsProvider.get());
  }

  private CheckPinCodeUseCase getCheckPinCodeUseCase() {
    // Unlike the other token use cases, this one also needs the work repository, which is resolved
    // through the work placeholder, and the memoized device model checker.
    return new CheckPinCodeUseCase(providesTokenRepositoryProvider.get(), providesWorkRepositoryProvider.get(), providesDeviceModelCheckerProvider.get(), providesExecutorsProvider.get());
  }

  private ServicePrefsManager getServicePrefsManager() {
    // Constructs the manager directly from the shared FilePrefs and Preferences; getFiscalFactory
    // is its only caller.
    return new ServicePrefsManager(providesFilePrefsProvider.get(), providesPreferencesProvider.get());
  }

  /**
   * Used only when injecting CashboxService, so each inject gets a new FiscalFactory with a new
   * prefs manager.
   */
  private FiscalFactory getFiscalFactory() {
    return new FiscalFactory(getServicePrefsManager());
  }

  /**
   * Order matters here: every Factory.create call keeps the provider object it is given. A field
   * must therefore be assigned before it is passed on, or the factory would hold null. The
   * placeholders for the cycle are created early for exactly this reason, and no get() happens
   * while this method runs.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // ServiceModule receives the ServiceLogger factory and decides which Logger to return.
    // DoubleCheck calls it once, on the first get(), and returns that same object afterwards.
    this.providesLoggerProvider = DoubleCheck.provider(ServiceModule_ProvidesLoggerFactory.create(builder.serviceModule, ServiceLogger_Factory.create()));
    this.providesFilePrefsProvider = DoubleCheck.provider(ServiceModule_ProvidesFilePrefsFactory.create(builder.serviceModule));
    this.providesPreferencesProvider = DoubleCheck.provider(ServiceModule_ProvidesPreferencesFactory.create(builder.serviceModule));
    this.servicePrefsManagerProvider = ServicePrefsManager_Factory.create(providesFilePrefsProvider, providesPreferencesProvider);
    this.fiscalFactoryProvider = FiscalFactory_Factory.create(servicePrefsManagerProvider);
    // Connection source and Database are both memoized, so all repositories work over a single
    // connection source.
    this.providesConnectionSourceProvider = DoubleCheck.provider(ServiceModule_ProvidesConnectionSourceFactory.create(builder.serviceModule));
    this.databaseProvider = DoubleCheck.provider(Database_Factory.create(providesConnectionSourceProvider));
    this.serviceServiceRepositoryProvider = ServiceServiceRepository_Factory.create(databaseProvider);
    // ServiceServiceRepository itself is unscoped, but the module binding around it is memoized,
    // so one ServiceRepository serves the token device manager, token repository and connection
    // checker.
    this.providesServiceRepositoryProvider = DoubleCheck.provider(RepositoryModule_ProvidesServiceRepositoryFactory.create(serviceServiceRepositoryProvider));
    this.providesPrefsManagerProvider = DoubleCheck.provider(ServiceModule_ProvidesPrefsManagerFactory.create(builder.serviceModule, servicePrefsManagerProvider));
    this.serviceTokenDeviceManagerProvider = ServiceTokenDeviceManager_Factory.create(providesLoggerProvider, fiscalFactoryProvider, providesServiceRepositoryProvider, providesPrefsManagerProvider);
    this.providesTokenDeviceManagerProvider = DoubleCheck.provider(ServiceModule_ProvidesTokenDeviceManagerFactory.create(builder.serviceModule, serviceTokenDeviceManagerProvider));
    // The token repository cannot be built yet. It needs PrefsRepository, which needs
    // PrefsRepositoryExt and ServicePrefsRepository. That needs WorkRepository, then
    // ServiceWorkRepository, then SyncCashboxInfoUseCase, then LoadCashboxInfoUseCase, whose
    // SetCredentials and GetCertState use cases need the token repository again. An empty
    // DelegateFactory stands in until that chain exists.
    this.providesTokenRepositoryProvider = new DelegateFactory<>();
    // Executors are created before the first factory that needs them, and every use case in the
    // graph receives this one instance.
    this.providesExecutorsProvider = DoubleCheck.provider(ServiceModule_ProvidesExecutorsFactory.create(builder.serviceModule, ServiceExecutors_Factory.create()));
    this.setCredentialsUseCaseProvider = SetCredentialsUseCase_Factory.create(providesTokenRepositoryProvider, providesExecutorsProvider);
    this.getCertStateUseCaseProvider = GetCertStateUseCase_Factory.create(providesTokenRepositoryProvider, providesExecutorsProvider);
    // Placeholder needed because LoadCashboxInfoUseCase_Factory below asks for a PrefsRepository
    // provider before the prefs chain is built.
    this.providesPrefsRepositoryProvider = new DelegateFactory<>();
    // RxBus depends on the executors, so it must follow the executors provider.
    this.rxBusProvider = DoubleCheck.provider(RxBus_Factory.create(providesExecutorsProvider));
    this.providesBusProvider = DoubleCheck.provider(ServiceModule_ProvidesBusFactory.create(builder.serviceModule, rxBusProvider));
    this.loadCashboxInfoUseCaseProvider = LoadCashboxInfoUseCase_Factory.create(setCredentialsUseCaseProvider, getCertStateUseCaseProvider, providesTokenRepositoryProvider, providesPrefsRepositoryProvider, providesBusProvider, providesExecutorsProvider);
    // Placeholder needed by SyncCashboxInfoUseCase_Factory on the next line; it is filled right
    // after ServiceWorkRepository_Factory exists.
    this.providesWorkRepositoryProvider = new DelegateFactory<>();
    this.syncCashboxInfoUseCaseProvider = SyncCashboxInfoUseCase_Factory.create(loadCashboxInfoUseCaseProvider, providesPrefsRepositoryProvider, providesWorkRepositoryProvider, providesBusProvider, providesExecutorsProvider);
    this.serviceWorkRepositoryProvider = ServiceWorkRepository_Factory.create(syncCashboxInfoUseCaseProvider);
    // setDelegate can be called only once per DelegateFactory, and get() on one still unset throws
    // IllegalStateException. Wrapping the real provider in DoubleCheck keeps one WorkRepository
    // for every user of the placeholder.
    DelegateFactory.setDelegate(providesWorkRepositoryProvider, DoubleCheck.provider(RepositoryModule_ProvidesWorkRepositoryFactory.create(serviceWorkRepositoryProvider)));
    // Memoized at the implementation level, so the PrefsRepositoryExt and PrefsRepository bindings
    // below are both built from this one ServicePrefsRepository.
    this.servicePrefsRepositoryProvider = DoubleCheck.provider(ServicePrefsRepository_Factory.create(providesPreferencesProvider, providesFilePrefsProvider, providesWorkRepositoryProvider));
    this.providesPrefsRepositoryExtProvider = DoubleCheck.provider(RepositoryModule_ProvidesPrefsRepositoryExtFactory.create(servicePrefsRepositoryProvider));
    // PrefsRepository is derived from the Ext binding, so the printer manager, the connection
    // checker and every use case resolve through the same chain.
    DelegateFactory.setDelegate(providesPrefsRepositoryProvider, DoubleCheck.provider(RepositoryModule_ProvidesPrefsRepositoryFactory.create(providesPrefsRepositoryExtProvider)));
    this.serviceTokenRepositoryProvider = ServiceTokenRepository_Factory.create(providesTokenDeviceManagerProvider, providesServiceRepositoryProvider, fiscalFactoryProvider, providesPrefsRepositoryProvider);
    // Filling the token placeholder last closes the cycle: from now on every factory created above
    // can resolve a TokenRepository lazily through the delegate.
    DelegateFactory.setDelegate(providesTokenRepositoryProvider, DoubleCheck.provider(RepositoryModule_ProvidesTokenRepositoryFactory.create(serviceTokenRepositoryProvider)));
    // ServiceModule is handed the NoCardManager factory and chooses the CardManager from it; the
    // result is shared by the shift, sale, money back and rollback use cases.
    this.providesCardManagerProvider = DoubleCheck.provider(ServiceModule_ProvidesCardManagerFactory.create(builder.serviceModule, NoCardManager_Factory.create()));
    this.serviceGoodsRepositoryProvider = ServiceGoodsRepository_Factory.create(databaseProvider);
    // Goods and cheque repositories follow the same pattern as the service repository: an unscoped
    // implementation factory over the shared Database, memoized at the binding.
    this.providesGoodsRepositoryProvider = DoubleCheck.provider(RepositoryModule_ProvidesGoodsRepositoryFactory.create(serviceGoodsRepositoryProvider));
    this.serviceChequeRepositoryProvider = ServiceChequeRepository_Factory.create(databaseProvider);
    this.providesChequeRepositoryProvider = DoubleCheck.provider(RepositoryModule_ProvidesChequeRepositoryFactory.create(serviceChequeRepositoryProvider));
    // The printer implementation reads the Ext prefs binding directly instead of going through the
    // prefs placeholder.
    this.servicePrinterManagerProvider = ServicePrinterManager_Factory.create(providesLoggerProvider, providesPrefsRepositoryExtProvider);
    this.providesPrinterManagerProvider = DoubleCheck.provider(ServiceModule_ProvidesPrinterManagerFactory.create(builder.serviceModule, servicePrinterManagerProvider));
    this.providesCurrencyManagerProvider = DoubleCheck.provider(ServiceModule_ProvidesCurrencyManagerFactory.create(builder.serviceModule, ServiceCurrencyManager_Factory.create()));
    // RepositoryModule factories are created without a module instance, which is why the builder
    // keeps no RepositoryModule.
    this.providesCashierRepositoryProvider = DoubleCheck.provider(RepositoryModule_ProvidesCashierRepositoryFactory.create(ServiceCashierRepository_Factory.create()));
    this.providesDeviceModelCheckerProvider = DoubleCheck.provider(ServiceModule_ProvidesDeviceModelCheckerFactory.create(builder.serviceModule, ServiceDeviceModelChecker_Factory.create()));
    // Reads builder.inputParamModule, which build() has already checked is not null.
    this.providesStartParamsProvider = DoubleCheck.provider(InputParamModule_ProvidesStartParamsFactory.create(builder.inputParamModule));
    // Memoized, so the checker that inject hands to CashboxService is the same object on every
    // injection.
    this.connectionCheckerProvider = DoubleCheck.provider(ConnectionChecker_Factory.create(providesTokenDeviceManagerProvider, providesServiceRepositoryProvider, providesPrefsRepositoryExtProvider));
  }

  /**
   * Not memoized: each call builds a new server with a new CommandHandler and fresh use cases.
   * Only the prefs manager, bus, logger and StartParams are shared objects. injectCashboxService
   * calls this method too, so each injection gets its own server.
   */
  @Override
  public CashboxHttpServer cashboxHttpServer() {
    return new CashboxHttpServer(getCommandHandler(), getLogoutUseCase(), getCheckDeviceAuthorizedUseCase(), getCheckPinCodeUseCase(), getLoadTokenInfoUseCase(), getRequestSyncDocumentsUseCase(), getRequestSyncEventsUseCase(), providesPrefsManagerProvider.get(), providesBusProvider.get(), providesLoggerProvider.get(), providesStartParamsProvider.get());
  }

  @Override
  public void inject(CashboxService cashboxService) {
    injectCashboxService(cashboxService);
  }

  /**
   * Sets five members. Logger, connection checker and bus are the component's shared instances.
   * The HTTP server and FiscalFactory are created anew on each call. The same instance passed in
   * is returned.
   */
  private CashboxService injectCashboxService(CashboxService instance) {
    CashboxService_MembersInjector.injectLogger(instance, providesLoggerProvider.get());
    CashboxService_MembersInjector.injectHttpServer(instance, cashboxHttpServer());
    CashboxService_MembersInjector.injectFiscalFactory(instance, getFiscalFactory());
    CashboxService_MembersInjector.injectConnectionChecker(instance, connectionCheckerProvider.get());
    CashboxService_MembersInjector.injectBus(instance, providesBusProvider.get());
    return instance;
  }

  /**
   * Collects module objects: ServiceModule is optional and gets a default, while InputParamModule
   * is required because no default is created for it.
   */
  public static final class Builder {
    private ServiceModule serviceModule;

    private InputParamModule inputParamModule;

    private Builder() {}

    /**
     * checkNotNull throws NullPointerException on null, so a null argument can never clear a
     * module set earlier; a second non-null call replaces the first.
     */
    public Builder serviceModule(ServiceModule serviceModule) {
      this.serviceModule = Preconditions.checkNotNull(serviceModule);
      return this;
    }

    /**
     * @deprecated as no methods from module are used in component 
     */
    @Deprecated
    public Builder repositoryModule(RepositoryModule repositoryModule) {
      // The argument is checked for null and then dropped; nothing is stored, so any state it
      // carries never reaches the graph.
      Preconditions.checkNotNull(repositoryModule);
      return this;
    }

    /**
     * Same null check as serviceModule; a later call overrides an earlier one.
     */
    public Builder inputParamModule(InputParamModule inputParamModule) {
      this.inputParamModule = Preconditions.checkNotNull(inputParamModule);
      return this;
    }

    /**
     * Each call constructs a new component with its own set of singletons, even when called twice
     * on the same builder.
     */
    public ServiceComponent build() {
      // Falls back to a ServiceModule made with its no-argument constructor when none was
      // supplied.
      if (serviceModule == null) {
        this.serviceModule = new ServiceModule();
      }
      // Throws IllegalStateException naming InputParamModule when it was never set, before any
      // provider is created.
      Preconditions.checkBuilderRequirement(inputParamModule, InputParamModule.class);
      return new DaggerServiceComponent(this);
    }
  }
}
