/*
 * Dagger Factory for LoadGoodsUseCase. It stores providers for a GoodsRepository and an Executors,
 * and get() resolves both and builds the use case through newInstance.
 */
package by.raldatro.cashbox.domain.goods.usecase;

import by.raldatro.cashbox.domain.goods.GoodsRepository;
import by.raldatro.corelib.domain.executor.Executors;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoadGoodsUseCase_Factory implements Factory<LoadGoodsUseCase> {
  private final Provider<GoodsRepository> goodsRepositoryProvider;

  private final Provider<Executors> executorsProvider;

  public LoadGoodsUseCase_Factory(Provider<GoodsRepository> goodsRepositoryProvider,
      Provider<Executors> executorsProvider) {
    this.goodsRepositoryProvider = goodsRepositoryProvider;
    this.executorsProvider = executorsProvider;
  }

  /**
   * Constructs a fresh use case on each call; the goods repository provider is asked first.
   */
  @Override
  public LoadGoodsUseCase get() {
    return newInstance(goodsRepositoryProvider.get(), executorsProvider.get());
  }

  public static LoadGoodsUseCase_Factory create(
      Provider<GoodsRepository> goodsRepositoryProvider, Provider<Executors> executorsProvider) {
    return new LoadGoodsUseCase_Factory(goodsRepositoryProvider, executorsProvider);
  }

  /**
   * Direct construction path for callers that already hold the dependencies, bypassing providers.
   */
  public static LoadGoodsUseCase newInstance(GoodsRepository goodsRepository,
      Executors executors) {
    return new LoadGoodsUseCase(goodsRepository, executors);
  }
}
