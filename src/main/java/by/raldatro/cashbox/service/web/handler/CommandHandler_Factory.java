/*
 * A Dagger factory that builds CommandHandler from three providers. get() requests a command use
 * case, a service command use case and a logger from those providers, in that order, and passes
 * them to newInstance, which calls the handler constructor. Because each get() calls every
 * provider again, whether handlers share instances depends on the scope of each provider.
 */
package by.raldatro.cashbox.service.web.handler;

import by.raldatro.cashbox.externalapi.usecase.CommandUseCase;
import by.raldatro.cashbox.service.api.ServiceCommandUseCase;
import by.raldatro.corelib.domain.utils.Logger;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CommandHandler_Factory implements Factory<CommandHandler> {
  private final Provider<CommandUseCase> commandUseCaseProvider;

  private final Provider<ServiceCommandUseCase> serviceCommandUseCaseProvider;

  private final Provider<Logger> loggerProvider;

  public CommandHandler_Factory(Provider<CommandUseCase> commandUseCaseProvider,
      Provider<ServiceCommandUseCase> serviceCommandUseCaseProvider,
      Provider<Logger> loggerProvider) {
    this.commandUseCaseProvider = commandUseCaseProvider;
    this.serviceCommandUseCaseProvider = serviceCommandUseCaseProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public CommandHandler get() {
    // A new CommandHandler is created on every call; this factory does no caching.
    return newInstance(commandUseCaseProvider.get(), serviceCommandUseCaseProvider.get(), loggerProvider.get());
  }

  public static CommandHandler_Factory create(Provider<CommandUseCase> commandUseCaseProvider,
      Provider<ServiceCommandUseCase> serviceCommandUseCaseProvider,
      Provider<Logger> loggerProvider) {
    return new CommandHandler_Factory(commandUseCaseProvider, serviceCommandUseCaseProvider, loggerProvider);
  }

  public static CommandHandler newInstance(CommandUseCase commandUseCase,
      ServiceCommandUseCase serviceCommandUseCase, Logger logger) {
    // The argument order must follow the CommandHandler constructor's parameter order.
    return new CommandHandler(commandUseCase, serviceCommandUseCase, logger);
  }
}
