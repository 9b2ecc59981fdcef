/*
 * Binds the core library's platform interfaces to service implementations: executors, logging,
 * event bus, currency, cards, printing, token device, preferences and device model checks. It also
 * builds by hand the objects that have no injectable constructor: the preferences node, the SQLite
 * connection source and FilePrefs. Every binding is @Singleton, so one instance is shared per
 * component.
 */
package by.raldatro.cashbox.service.di.module

import by.raldatro.cashbox.service.common.PrefsManager
import by.raldatro.cashbox.service.common.token.TokenDeviceManager
import by.raldatro.cashbox.service.core.FilePrefs
import by.raldatro.cashbox.service.impl.currency.ServiceCurrencyManager
import by.raldatro.cashbox.service.impl.executor.ServiceExecutors
import by.raldatro.cashbox.service.impl.logger.ServiceLogger
import by.raldatro.cashbox.service.impl.prefs.ServicePrefsManager
import by.raldatro.cashbox.service.impl.printer.ServicePrinterManager
import by.raldatro.cashbox.service.impl.repository.ServiceDeviceModelChecker
import by.raldatro.cashbox.service.impl.token.ServiceTokenDeviceManager
import by.raldatro.cashbox.service.utils.JdbcSingleConnectionSource
import by.raldatro.corelib.cashbox.card.CardManager
import by.raldatro.corelib.cashbox.card.NoCardManager
import by.raldatro.corelib.cashbox.currency.CurrencyManager
import by.raldatro.corelib.cashbox.device.DeviceModelChecker
import by.raldatro.corelib.cashbox.printer.PrinterManager
import by.raldatro.corelib.domain.bus.Bus
import by.raldatro.corelib.domain.bus.RxBus
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.utils.Logger
import com.j256.ormlite.support.ConnectionSource
import dagger.Module
import dagger.Provides
import java.util.prefs.Preferences
import javax.inject.Singleton

@Module
class ServiceModule {

    @Provides
    @Singleton
    fun providesExecutors(executors: ServiceExecutors): Executors = executors

    @Provides
    @Singleton
    fun providesLogger(logger: ServiceLogger): Logger = logger

    @Provides
    @Singleton
    fun providesBus(rxBus: RxBus): Bus = rxBus

    @Provides
    @Singleton
    fun providesCurrencyManager(currencyManager: ServiceCurrencyManager): CurrencyManager = currencyManager

    /**
     * Card operations go to NoCardManager, since no other CardManager is bound.
     */
    @Provides
    @Singleton
    fun providesCardManager(cardManager: NoCardManager): CardManager = cardManager

    @Provides
    @Singleton
    fun providesPrinterManager(printerManager: ServicePrinterManager): PrinterManager = printerManager

    @Provides
    @Singleton
    fun providesTokenDeviceManager(tokenDeviceManager: ServiceTokenDeviceManager): TokenDeviceManager = tokenDeviceManager

    /**
     * The node is the user-level node for this class's package. Moving ServiceModule to another
     * package makes the service read and write a different node, leaving earlier stored values
     * behind.
     */
    @Provides
    @Singleton
    fun providesPreferences(): Preferences = Preferences.userNodeForPackage(ServiceModule::class.java)

    /**
     * The SQLite driver resolves this relative path against the process working directory.
     * Starting the service from another directory therefore opens, or creates, a different
     * service.db. One instance is shared by everything that asks for a ConnectionSource.
     */
    @Provides
    @Singleton
    fun providesConnectionSource(): ConnectionSource = JdbcSingleConnectionSource("jdbc:sqlite:service.db")

    @Provides
    @Singleton
    fun providesPrefsManager(prefsManager: ServicePrefsManager): PrefsManager = prefsManager

    @Provides
    @Singleton
    fun providesDeviceModelChecker(deviceModelChecker: ServiceDeviceModelChecker): DeviceModelChecker = deviceModelChecker

    @Provides
    @Singleton
    fun providesFilePrefs(): FilePrefs = FilePrefs()

}
