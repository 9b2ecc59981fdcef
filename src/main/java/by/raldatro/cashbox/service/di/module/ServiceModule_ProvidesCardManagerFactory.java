/*
 * Supplies CardManager by handing a NoCardManager from its provider to the held ServiceModule's
 * providesCardManager. That is an instance method, so the module object is stored.
 */
package by.raldatro.cashbox.service.di.module;

import by.raldatro.corelib.cashbox.card.CardManager;
import by.raldatro.corelib.cashbox.card.NoCardManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class ServiceModule_ProvidesCardManagerFactory implements Factory<CardManager> {
  private final ServiceModule module;

  private final Provider<NoCardManager> cardManagerProvider;

  public ServiceModule_ProvidesCardManagerFactory(ServiceModule module, Provider<NoCardManager> cardManagerProvider) {
    this.module = module;
    this.cardManagerProvider = cardManagerProvider;
  }

  @Override
  public CardManager get() {
    // Both the module and the provider are fixed at construction; only the provider is asked again
    // on each get.
    return providesCardManager(module, cardManagerProvider.get());
  }

  public static ServiceModule_ProvidesCardManagerFactory create(ServiceModule module, Provider<NoCardManager> cardManagerProvider) {
    return new ServiceModule_ProvidesCardManagerFactory(module, cardManagerProvider);
  }

  public static CardManager providesCardManager(ServiceModule instance, NoCardManager cardManager) {
    // checkNotNull throws NullPointerException with the message shown if the module returns null,
    // so consumers always get a CardManager.
    return Preconditions.checkNotNull(instance.providesCardManager(cardManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
