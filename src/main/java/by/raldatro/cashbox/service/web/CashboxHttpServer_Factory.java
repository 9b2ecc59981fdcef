/*
 * A Dagger factory that builds CashboxHttpServer from eleven providers. The constructor only
 * stores the providers. Each get() asks every provider for a value in a fixed order and hands the
 * values to newInstance, which calls the server constructor with the same arguments in the same
 * order. The static create and newInstance methods let generated component code either wrap
 * providers or build a server directly from ready instances.
 */
package by.raldatro.cashbox.service.web;

import by.raldatro.cashbox.service.common.PrefsManager;
import by.raldatro.cashbox.service.core.StartParams;
import by.raldatro.cashbox.service.web.handler.CommandHandler;
import by.raldatro.corelib.cashbox.token.usecase.CheckDeviceAuthorizedUseCase;
import by.raldatro.corelib.cashbox.token.usecase.CheckPinCodeUseCase;
import by.raldatro.corelib.cashbox.token.usecase.LoadTokenInfoUseCase;
import by.raldatro.corelib.cashbox.token.usecase.LogoutUseCase;
import by.raldatro.corelib.cashbox.token.usecase.RequestSyncDocumentsUseCase;
import by.raldatro.corelib.cashbox.token.usecase.RequestSyncEventsUseCase;
import by.raldatro.corelib.domain.bus.Bus;
import by.raldatro.corelib.domain.utils.Logger;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CashboxHttpServer_Factory implements Factory<CashboxHttpServer> {
  /**
   * Each provider field supplies one constructor argument of CashboxHttpServer; none is called
   * until get() runs.
   */
  private final Provider<CommandHandler> commandHandlerProvider;

  private final Provider<LogoutUseCase> logoutUseCaseProvider;

  private final Provider<CheckDeviceAuthorizedUseCase> checkDeviceAuthorizedUseCaseProvider;

  private final Provider<CheckPinCodeUseCase> checkPinCodeUseCaseProvider;

  private final Provider<LoadTokenInfoUseCase> loadTokenInfoUseCaseProvider;

  private final Provider<RequestSyncDocumentsUseCase> syncDocumentsUseCaseProvider;

  private final Provider<RequestSyncEventsUseCase> syncEventsUseCaseProvider;

  private final Provider<PrefsManager> prefsManagerProvider;

  private final Provider<Bus> busProvider;

  private final Provider<Logger> loggerProvider;

  private final Provider<StartParams> startParamsProvider;

  /**
   * Stores the providers without calling them, so building the factory creates no dependencies and
   * cannot fail on them.
   */
  public CashboxHttpServer_Factory(
      Provider<CommandHandler> commandHandlerProvider,
      Provider<LogoutUseCase> logoutUseCaseProvider,
      Provider<CheckDeviceAuthorizedUseCase> checkDeviceAuthorizedUseCaseProvider,
      Provider<CheckPinCodeUseCase> checkPinCodeUseCaseProvider,
      Provider<LoadTokenInfoUseCase> loadTokenInfoUseCaseProvider,
      Provider<RequestSyncDocumentsUseCase> syncDocumentsUseCaseProvider,
      Provider<RequestSyncEventsUseCase> syncEventsUseCaseProvider,
      Provider<PrefsManager> prefsManagerProvider,
      Provider<Bus> busProvider,
      Provider<Logger> loggerProvider,
      Provider<StartParams> startParamsProvider) {
    this.commandHandlerProvider = commandHandlerProvider;
    this.logoutUseCaseProvider = logoutUseCaseProvider;
    this.checkDeviceAuthorizedUseCaseProvider = checkDeviceAuthorizedUseCaseProvider;
    this.checkPinCodeUseCaseProvider = checkPinCodeUseCaseProvider;
    this.loadTokenInfoUseCaseProvider = loadTokenInfoUseCaseProvider;
    this.syncDocumentsUseCaseProvider = syncDocumentsUseCaseProvider;
    this.syncEventsUseCaseProvider = syncEventsUseCaseProvider;
    this.prefsManagerProvider = prefsManagerProvider;
    this.busProvider = busProvider;
    this.loggerProvider = loggerProvider;
    this.startParamsProvider = startParamsProvider;
  }

  @Override
  public CashboxHttpServer get() {
    // Calls every provider on each invocation. Whether two servers share a handler, bus or logger
    // therefore depends on the scope behind each provider, not on this factory. The argument order
    // must match newInstance exactly, because several parameters would be swapped silently only if
    // their types matched.
    return newInstance(commandHandlerProvider.get(), logoutUseCaseProvider.get(), checkDeviceAuthorizedUseCaseProvider.get(), checkPinCodeUseCaseProvider.get(), loadTokenInfoUseCaseProvider.get(), syncDocumentsUseCaseProvider.get(), syncEventsUseCaseProvider.get(), prefsManagerProvider.get(), busProvider.get(), loggerProvider.get(), startParamsProvider.get());
  }

  /**
   * Static entry point that simply delegates to the constructor, so the providers are kept exactly
   * as given.
   */
  public static CashboxHttpServer_Factory create(Provider<CommandHandler> commandHandlerProvider,
      Provider<LogoutUseCase> logoutUseCaseProvider,
      Provider<CheckDeviceAuthorizedUseCase> checkDeviceAuthorizedUseCaseProvider,
      Provider<CheckPinCodeUseCase> checkPinCodeUseCaseProvider,
      Provider<LoadTokenInfoUseCase> loadTokenInfoUseCaseProvider,
      Provider<RequestSyncDocumentsUseCase> syncDocumentsUseCaseProvider,
      Provider<RequestSyncEventsUseCase> syncEventsUseCaseProvider,
      Provider<PrefsManager> prefsManagerProvider, Provider<Bus> busProvider,
      Provider<Logger> loggerProvider, Provider<StartParams> startParamsProvider) {
    return new CashboxHttpServer_Factory(commandHandlerProvider, logoutUseCaseProvider, checkDeviceAuthorizedUseCaseProvider, checkPinCodeUseCaseProvider, loadTokenInfoUseCaseProvider, syncDocumentsUseCaseProvider, syncEventsUseCaseProvider, prefsManagerProvider, busProvider, loggerProvider, startParamsProvider);
  }

  /**
   * Builds a server from ready instances without going through any provider; it is used by get()
   * and can be called directly.
   */
  public static CashboxHttpServer newInstance(CommandHandler commandHandler,
      LogoutUseCase logoutUseCase, CheckDeviceAuthorizedUseCase checkDeviceAuthorizedUseCase,
      CheckPinCodeUseCase checkPinCodeUseCase, LoadTokenInfoUseCase loadTokenInfoUseCase,
      RequestSyncDocumentsUseCase syncDocumentsUseCase,
      RequestSyncEventsUseCase syncEventsUseCase, PrefsManager prefsManager, Bus bus,
      Logger logger, StartParams startParams) {
    // Passes the arguments positionally in the same order as the parameters, so reordering the
    // CashboxHttpServer constructor requires changing this call and get() together.
    return new CashboxHttpServer(commandHandler, logoutUseCase, checkDeviceAuthorizedUseCase, checkPinCodeUseCase, loadTokenInfoUseCase, syncDocumentsUseCase, syncEventsUseCase, prefsManager, bus, logger, startParams);
  }
}
