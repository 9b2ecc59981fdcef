/*
 * Fills the injectable fields of an already constructed CashboxService: a logger, an HTTP server,
 * a fiscal factory, a connection checker and an event bus. Dagger calls injectMembers, which pulls
 * one value from each provider and assigns it through one static inject method per field, in the
 * order logger, server, fiscal factory, checker, bus. These fields are written directly from this
 * class, so they cannot be private. They hold no injected value until injectMembers runs, so the
 * service must not rely on them before injection.
 */
package by.raldatro.cashbox.service;

import by.raldatro.cashbox.service.core.FiscalFactory;
import by.raldatro.cashbox.service.impl.checker.ConnectionChecker;
import by.raldatro.cashbox.service.web.CashboxHttpServer;
import by.raldatro.corelib.domain.bus.Bus;
import by.raldatro.corelib.domain.utils.Logger;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class CashboxService_MembersInjector implements MembersInjector<CashboxService> {
  private final Provider<Logger> loggerProvider;

  private final Provider<CashboxHttpServer> httpServerProvider;

  private final Provider<FiscalFactory> fiscalFactoryProvider;

  private final Provider<ConnectionChecker> connectionCheckerProvider;

  private final Provider<Bus> busProvider;

  public CashboxService_MembersInjector(Provider<Logger> loggerProvider,
      Provider<CashboxHttpServer> httpServerProvider,
      Provider<FiscalFactory> fiscalFactoryProvider,
      Provider<ConnectionChecker> connectionCheckerProvider, Provider<Bus> busProvider) {
    this.loggerProvider = loggerProvider;
    this.httpServerProvider = httpServerProvider;
    this.fiscalFactoryProvider = fiscalFactoryProvider;
    this.connectionCheckerProvider = connectionCheckerProvider;
    this.busProvider = busProvider;
  }

  public static MembersInjector<CashboxService> create(Provider<Logger> loggerProvider,
      Provider<CashboxHttpServer> httpServerProvider,
      Provider<FiscalFactory> fiscalFactoryProvider,
      Provider<ConnectionChecker> connectionCheckerProvider, Provider<Bus> busProvider) {
    return new CashboxService_MembersInjector(loggerProvider, httpServerProvider,
        fiscalFactoryProvider, connectionCheckerProvider, busProvider);
  }

  /**
   * Injection happens after construction, so code in the CashboxService constructor does not yet
   * see these five injected values.
   */
  @Override
  public void injectMembers(CashboxService instance) {
    injectLogger(instance, loggerProvider.get());
    injectHttpServer(instance, httpServerProvider.get());
    injectFiscalFactory(instance, fiscalFactoryProvider.get());
    injectConnectionChecker(instance, connectionCheckerProvider.get());
    // The bus is assigned last, so if an earlier provider throws, every field after it, including
    // the bus, stays unset.
    injectBus(instance, busProvider.get());
  }

  /**
   * Each static inject method writes one field and can be called on its own with a value the
   * caller supplies, and the annotation records the fully qualified field it targets.
   */
  @InjectedFieldSignature("by.raldatro.cashbox.service.CashboxService.logger")
  public static void injectLogger(CashboxService instance, Logger logger) {
    instance.logger = logger;
  }

  @InjectedFieldSignature("by.raldatro.cashbox.service.CashboxService.httpServer")
  public static void injectHttpServer(CashboxService instance, CashboxHttpServer httpServer) {
    instance.httpServer = httpServer;
  }

  @InjectedFieldSignature("by.raldatro.cashbox.service.CashboxService.fiscalFactory")
  public static void injectFiscalFactory(CashboxService instance, FiscalFactory fiscalFactory) {
    instance.fiscalFactory = fiscalFactory;
  }

  @InjectedFieldSignature("by.raldatro.cashbox.service.CashboxService.connectionChecker")
  public static void injectConnectionChecker(CashboxService instance,
      ConnectionChecker connectionChecker) {
    instance.connectionChecker = connectionChecker;
  }

  @InjectedFieldSignature("by.raldatro.cashbox.service.CashboxService.bus")
  public static void injectBus(CashboxService instance, Bus bus) {
    instance.bus = bus;
  }
}
