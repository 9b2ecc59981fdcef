/*
 * Drives ServiceTokenRepository through a working session: reading token information, PIN and
 * authorization checks, opening a shift, registering a sale, then the X report, the next cheque
 * number and the event log. The repository is built over a real ServiceTokenDeviceManager, with
 * the backend class chosen in app.properties. Backend state goes to the temp dir through a system
 * property, and preferences go to a separate user node. The steps depend on each other in order,
 * and the final event-log check expects them in exactly that sequence.
 */
package by.raldatro.cashbox.service.impl.repository

import by.raldatro.cashbox.service.core.FilePrefs
import by.raldatro.cashbox.service.core.FiscalFactory
import by.raldatro.cashbox.service.impl.database.Database
import by.raldatro.cashbox.service.impl.logger.ServiceLogger
import by.raldatro.cashbox.service.impl.prefs.ServicePrefsManager
import by.raldatro.cashbox.service.impl.token.ServiceTokenDeviceManager
import by.raldatro.cashbox.service.utils.JdbcSingleConnectionSource
import by.raldatro.corelib.cashbox.pojo.Cashier
import by.raldatro.corelib.cashbox.pojo.cheque.Cheque
import by.raldatro.corelib.cashbox.pojo.currency.Currency
import by.raldatro.corelib.cashbox.pojo.sale.Sale
import by.raldatro.corelib.cashbox.pojo.token.TokenRegistrationInfo
import by.raldatro.corelib.cashbox.work.WorkRepository
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.math.BigDecimal
import java.nio.file.Path
import java.util.Date
import java.util.prefs.Preferences

// ServiceTokenRepository over the program's token manager on stubs.token.StandInBackendFactory (state in a temp dir)
class ServiceTokenRepositoryTest {

    @TempDir
    lateinit var dir: Path

    /**
     * A separate preferences node keeps test settings apart from any others; it is removed after
     * each test.
     */
    private val preferences = Preferences.userRoot().node("by/raldatro/cashbox/service/test")

    @AfterEach
    fun clear() {
        // Clears the directory property so a later test does not inherit this run's temp dir.
        System.clearProperty("stubs.state.dir")
        preferences.removeNode()
    }

    private fun repository(serviceRepository: ServiceServiceRepository): ServiceTokenRepository {
        // The property is set before anything is built, so it is already there whenever the
        // backend reads it.
        System.setProperty("stubs.state.dir", dir.toString())
        // app.properties of the working directory selects the token backend; the one found there is put back
        val appProperties = File("app.properties")
        val saved = appProperties.takeIf { it.exists() }?.readBytes()
        // Written before FilePrefs and the manager are created, and restored (or deleted, if there
        // was none) right after the manager is built.
        appProperties.writeText("fiscalTokenConfig=stubs.token.StandInBackendFactory\n")
        val filePrefs = FilePrefs()
        val prefsManager = ServicePrefsManager(filePrefs, preferences)
        val manager = ServiceTokenDeviceManager(ServiceLogger(), FiscalFactory(prefsManager), serviceRepository, prefsManager)
        if (saved != null) appProperties.writeBytes(saved) else appProperties.delete()
        // ServicePrefsRepository requires a WorkRepository; every sync request made through it
        // does nothing here.
        val workRepository = object : WorkRepository {
            override fun runSyncStateWork(force: Boolean) = Unit
            override fun runSyncCrashReports() = Unit
            override fun runSyncFileListWork() = Unit
        }
        return ServiceTokenRepository(manager, serviceRepository, FiscalFactory(prefsManager),
            ServicePrefsRepository(preferences, filePrefs, workRepository))
    }

    @Test
    fun `login, shift opening and a sale on the token`() {
        // The same service repository goes into the manager and is read at the end for the logged
        // events.
        val serviceRepository = ServiceServiceRepository(Database(JdbcSingleConnectionSource("jdbc:sqlite:$dir/service.db")))
        val repository = repository(serviceRepository)

        val information = repository.getInformation().blockingGet()
        // These values come from the fixed registration data of the backend named in
        // app.properties.
        assertEquals(listOf("190123456", "300123456", "23456789", "90", "Минск"),
            listOf(information.unp, information.deviceId, information.regNumber, information.operatorCode, information.city))
        // A wrong PIN throws and leaves the device unauthorized; only the correct PIN that follows
        // lets the authorization check pass.
        assertThrows<Exception> { repository.checkPinCode("4321").blockingAwait() }
        assertThrows<Exception> { repository.checkDeviceAuthorized().blockingAwait() }
        repository.checkPinCode("1234").blockingAwait()
        repository.checkDeviceAuthorized().blockingAwait()

        repository.openShift(Cashier("7", "Иванов"), Date(), emptyList()).blockingAwait()
        // openShift must leave an opened shift in the token info, otherwise checkNotNull fails the
        // test.
        val shift = checkNotNull(repository.loadTokenInfo().blockingFirst().openedShift)
        assertEquals("Иванов", shift.params.cashier.name)

        // The number is read before the sale, so after one registration the next number must be
        // exactly one higher.
        val number = repository.getNextCheckNumber().blockingGet()
        val header = Cheque.Header(shift.params.shiftId, "Иванов", TokenRegistrationInfo(information), number, Date(),
            Currency.BYN)
        val item = Sale.Item(Sale.ItemInfo(0, 1, "Хлеб", BigDecimal("2.000"), BigDecimal("1.50")),
            BigDecimal("3.00"), BigDecimal("0.00"))
        val sale = Sale(header, listOf(item), Sale.SubTotals(BigDecimal("3.00"), BigDecimal("0.00")),
            Sale.Totals(BigDecimal("3.00"), BigDecimal("1.00"), BigDecimal("2.00"), BigDecimal("0.00")))
        // A registered cheque yields a non-empty identifier string.
        assertFalse(repository.registerCheque(sale).blockingGet().isEmpty())

        val report = repository.loadXReport(listOf(Currency.BYN)).blockingGet()
        assertEquals(1, report.salesCount)
        assertEquals(BigDecimal("3.00"), report.reportCounters.single().saleSum)
        assertEquals(number + 1, repository.getNextCheckNumber().blockingGet())
        // The new sale is still counted among the documents not yet sent.
        assertTrue(repository.loadTokenInfo().blockingFirst().countNotSendDocuments > 0)
        // PIN failure, PIN success, expiry date, shift opened
        assertEquals(listOf("1010/2", "1010/1", "1005/null", "26/null"),
            serviceRepository.getEvents("0A01000123").blockingGet().map { "${it.code}/${it.param}" })
    }
}
