/*
 * Binds each repository interface from the domain and core libraries to its service
 * implementation. Dagger builds that implementation through its own injectable constructor. Every
 * binding is @Singleton, so all consumers of an interface within one component share one instance.
 */
package by.raldatro.cashbox.service.di.module

import by.raldatro.cashbox.domain.cashier.CashierRepository
import by.raldatro.cashbox.domain.goods.GoodsRepository
import by.raldatro.cashbox.service.common.ServiceRepository
import by.raldatro.cashbox.service.impl.prefs.PrefsRepositoryExt
import by.raldatro.cashbox.service.impl.repository.ServiceCashierRepository
import by.raldatro.cashbox.service.impl.repository.ServiceChequeRepository
import by.raldatro.cashbox.service.impl.repository.ServiceGoodsRepository
import by.raldatro.cashbox.service.impl.repository.ServicePrefsRepository
import by.raldatro.cashbox.service.impl.repository.ServiceServiceRepository
import by.raldatro.cashbox.service.impl.repository.ServiceTokenRepository
import by.raldatro.cashbox.service.impl.repository.ServiceWorkRepository
import by.raldatro.corelib.cashbox.cheque.ChequeRepository
import by.raldatro.corelib.cashbox.prefs.PrefsRepository
import by.raldatro.corelib.cashbox.token.TokenRepository
import by.raldatro.corelib.cashbox.work.WorkRepository
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
object RepositoryModule {

    @JvmStatic
    @Provides
    @Singleton
    fun providesTokenRepository(tokenRepository: ServiceTokenRepository): TokenRepository = tokenRepository

    @JvmStatic
    @Provides
    @Singleton
    fun providesChequeRepository(chequeRepository: ServiceChequeRepository): ChequeRepository = chequeRepository

    @JvmStatic
    @Provides
    @Singleton
    fun providesServiceRepository(serviceRepository: ServiceServiceRepository): ServiceRepository = serviceRepository

    @JvmStatic
    @Provides
    @Singleton
    fun providesWorkRepository(workRepository: ServiceWorkRepository): WorkRepository = workRepository

    /**
     * PrefsRepository is served through the PrefsRepositoryExt binding below rather than directly.
     * Both interfaces therefore resolve to the same cached ServicePrefsRepository, and a value
     * written through one is seen through the other.
     */
    @JvmStatic
    @Provides
    @Singleton
    fun providesPrefsRepository(prefsRepository: PrefsRepositoryExt): PrefsRepository = prefsRepository

    /**
     * ConnectionChecker depends on this extended type for the persisted lostConnectionTime.
     */
    @JvmStatic
    @Provides
    @Singleton
    fun providesPrefsRepositoryExt(prefsRepository: ServicePrefsRepository): PrefsRepositoryExt = prefsRepository

    @JvmStatic
    @Provides
    @Singleton
    fun providesGoodsRepository(goodsRepository: ServiceGoodsRepository): GoodsRepository = goodsRepository

    @JvmStatic
    @Provides
    @Singleton
    fun providesCashierRepository(cashierRepository: ServiceCashierRepository): CashierRepository = cashierRepository

}
