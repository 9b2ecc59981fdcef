/*
 * Builds the PrinterManager binding by pulling a ServicePrinterManager from its provider and
 * handing it to ServiceModule.providesPrinterManager(), whose return value is exposed under the
 * PrinterManager type. The static create and providesPrinterManager methods let callers wire the
 * factory or invoke the module step directly.
 */
package by.raldatro.cashbox.service.di.module;

import by.raldatro.cashbox.service.impl.printer.ServicePrinterManager;
import by.raldatro.corelib.cashbox.printer.PrinterManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class ServiceModule_ProvidesPrinterManagerFactory implements Factory<PrinterManager> {
  private final ServiceModule module;

  private final Provider<ServicePrinterManager> printerManagerProvider;

  public ServiceModule_ProvidesPrinterManagerFactory(ServiceModule module, Provider<ServicePrinterManager> printerManagerProvider) {
    this.module = module;
    this.printerManagerProvider = printerManagerProvider;
  }

  @Override
  public PrinterManager get() {
    return providesPrinterManager(module, printerManagerProvider.get());
  }

  public static ServiceModule_ProvidesPrinterManagerFactory create(ServiceModule module,
      Provider<ServicePrinterManager> printerManagerProvider) {
    return new ServiceModule_ProvidesPrinterManagerFactory(module, printerManagerProvider);
  }

  public static PrinterManager providesPrinterManager(ServiceModule instance,
      ServicePrinterManager printerManager) {
    // The module receives the concrete printer manager as an argument; if it returns null,
    // Preconditions throws NullPointerException, so a null PrinterManager is never handed out.
    return Preconditions.checkNotNull(instance.providesPrinterManager(printerManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
