/*
 * Dagger Factory for SearchGoodsUseCase. It keeps providers for a GoodsRepository and an
 * Executors, resolves both on each get(), and passes them to the constructor through newInstance.
 */
package by.raldatro.cashbox.domain.goods.usecase;

import by.raldatro.cashbox.domain.goods.GoodsRepository;
import by.raldatro.corelib.domain.executor.Executors;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SearchGoodsUseCase_Factory implements Factory<SearchGoodsUseCase> {
  private final Provider<GoodsRepository> goodsRepositoryProvider;

  private final Provider<Executors> executorsProvider;

  public SearchGoodsUseCase_Factory(Provider<GoodsRepository> goodsRepositoryProvider,
      Provider<Executors> executorsProvider) {
    this.goodsRepositoryProvider = goodsRepositoryProvider;
    this.executorsProvider = executorsProvider;
  }

  /**
   * Returns a distinct instance per call, so each caller of get() receives its own use case
   * object.
   */
  @Override
  public SearchGoodsUseCase get() {
    return newInstance(goodsRepositoryProvider.get(), executorsProvider.get());
  }

  /**
   * Wraps the providers without calling them.
   */
  public static SearchGoodsUseCase_Factory create(
      Provider<GoodsRepository> goodsRepositoryProvider, Provider<Executors> executorsProvider) {
    return new SearchGoodsUseCase_Factory(goodsRepositoryProvider, executorsProvider);
  }

  public static SearchGoodsUseCase newInstance(GoodsRepository goodsRepository,
      Executors executors) {
    return new SearchGoodsUseCase(goodsRepository, executors);
  }
}
