/*
 * Resolves TokenRepository from a ServiceTokenRepository provider, passing the instance through
 * the static RepositoryModule.providesTokenRepository, so no module object is needed.
 */
package by.raldatro.cashbox.service.di.module;

import by.raldatro.cashbox.service.impl.repository.ServiceTokenRepository;
import by.raldatro.corelib.cashbox.token.TokenRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class RepositoryModule_ProvidesTokenRepositoryFactory implements Factory<TokenRepository> {
  private final Provider<ServiceTokenRepository> tokenRepositoryProvider;

  public RepositoryModule_ProvidesTokenRepositoryFactory(Provider<ServiceTokenRepository> tokenRepositoryProvider) {
    this.tokenRepositoryProvider = tokenRepositoryProvider;
  }

  @Override
  public TokenRepository get() {
    // Each get reaches the provider again; nothing is cached here.
    return providesTokenRepository(tokenRepositoryProvider.get());
  }

  public static RepositoryModule_ProvidesTokenRepositoryFactory create(Provider<ServiceTokenRepository> tokenRepositoryProvider) {
    return new RepositoryModule_ProvidesTokenRepositoryFactory(tokenRepositoryProvider);
  }

  /**
   * Static, so an existing ServiceTokenRepository can be converted without building this factory.
   */
  public static TokenRepository providesTokenRepository(ServiceTokenRepository tokenRepository) {
    // A null result from the module method throws NullPointerException here instead of reaching a
    // consumer.
    return Preconditions.checkNotNull(RepositoryModule.providesTokenRepository(tokenRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
