/*
 * Dagger Factory for UpdateGoodsUseCase, which needs a TokenRepository, a GoodsRepository and an
 * Executors. The constructor or create() stores one provider for each, and get() resolves all
 * three and builds the use case through newInstance.
 */
package by.raldatro.cashbox.domain.goods.usecase;

import by.raldatro.cashbox.domain.goods.GoodsRepository;
import by.raldatro.corelib.cashbox.token.TokenRepository;
import by.raldatro.corelib.domain.executor.Executors;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UpdateGoodsUseCase_Factory implements Factory<UpdateGoodsUseCase> {
  private final Provider<TokenRepository> tokenRepositoryProvider;

  private final Provider<GoodsRepository> goodsRepositoryProvider;

  private final Provider<Executors> executorsProvider;

  public UpdateGoodsUseCase_Factory(Provider<TokenRepository> tokenRepositoryProvider,
      Provider<GoodsRepository> goodsRepositoryProvider, Provider<Executors> executorsProvider) {
    this.tokenRepositoryProvider = tokenRepositoryProvider;
    this.goodsRepositoryProvider = goodsRepositoryProvider;
    this.executorsProvider = executorsProvider;
  }

  /**
   * Each call asks the providers in the order token, goods, executors and returns a new instance.
   */
  @Override
  public UpdateGoodsUseCase get() {
    return newInstance(tokenRepositoryProvider.get(), goodsRepositoryProvider.get(), executorsProvider.get());
  }

  public static UpdateGoodsUseCase_Factory create(
      Provider<TokenRepository> tokenRepositoryProvider,
      Provider<GoodsRepository> goodsRepositoryProvider, Provider<Executors> executorsProvider) {
    return new UpdateGoodsUseCase_Factory(tokenRepositoryProvider, goodsRepositoryProvider, executorsProvider);
  }

  /**
   * The argument order token, goods, executors mirrors the use case constructor; callers with
   * ready dependencies can use this directly.
   */
  public static UpdateGoodsUseCase newInstance(TokenRepository tokenRepository,
      GoodsRepository goodsRepository, Executors executors) {
    return new UpdateGoodsUseCase(tokenRepository, goodsRepository, executors);
  }
}
