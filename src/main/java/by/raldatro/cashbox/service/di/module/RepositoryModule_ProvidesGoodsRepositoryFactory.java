/*
 * Resolves GoodsRepository by taking a ServiceGoodsRepository from its provider and handing it to
 * the static RepositoryModule.providesGoodsRepository.
 */
package by.raldatro.cashbox.service.di.module;

import by.raldatro.cashbox.domain.goods.GoodsRepository;
import by.raldatro.cashbox.service.impl.repository.ServiceGoodsRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class RepositoryModule_ProvidesGoodsRepositoryFactory implements Factory<GoodsRepository> {
  private final Provider<ServiceGoodsRepository> goodsRepositoryProvider;

  public RepositoryModule_ProvidesGoodsRepositoryFactory(Provider<ServiceGoodsRepository> goodsRepositoryProvider) {
    this.goodsRepositoryProvider = goodsRepositoryProvider;
  }

  @Override
  public GoodsRepository get() {
    // Nothing is stored between calls, so each get consults the provider again.
    return providesGoodsRepository(goodsRepositoryProvider.get());
  }

  public static RepositoryModule_ProvidesGoodsRepositoryFactory create(Provider<ServiceGoodsRepository> goodsRepositoryProvider) {
    return new RepositoryModule_ProvidesGoodsRepositoryFactory(goodsRepositoryProvider);
  }

  /**
   * Static, so a caller that already holds a ServiceGoodsRepository can build a GoodsRepository
   * without a provider.
   */
  public static GoodsRepository providesGoodsRepository(ServiceGoodsRepository goodsRepository) {
    // If the module method returns null, checkNotNull throws NullPointerException here with the
    // message shown.
    return Preconditions.checkNotNull(RepositoryModule.providesGoodsRepository(goodsRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
