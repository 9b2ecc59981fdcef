/*
 * Renders every printable document through the print use cases and a ServicePrinterManager
 * configured by a small Prefs class. Trampoline schedulers run each chain on the calling thread,
 * so blockingGet returns only after the work is done. The tests check image width and height, that
 * printing a Z report copy bumps its print counter, and that an unknown printer name becomes a
 * PrinterException with STATUS_NOT_FOUND. When a CUPS queue "receipt" exists, they also check the
 * ESC/POS framing of the bytes that queue writes to a file.
 */
package by.raldatro.cashbox.print.usecase

import by.raldatro.cashbox.domain.pojo.goods.GoodsReport
import by.raldatro.cashbox.print.query.PrintBalanceChangeQuery
import by.raldatro.cashbox.print.query.PrintGoodsReportQuery
import by.raldatro.cashbox.print.query.PrintSaleQuery
import by.raldatro.cashbox.print.query.PrintXReportQuery
import by.raldatro.cashbox.print.query.PrintZReportQuery
import by.raldatro.cashbox.service.impl.prefs.PrefsRepositoryExt
import by.raldatro.cashbox.service.impl.prefs.PrinterType
import by.raldatro.cashbox.service.impl.printer.ServicePrinterManager
import by.raldatro.corelib.cashbox.FakeCheques
import by.raldatro.corelib.cashbox.cheque.ChequeRepository
import by.raldatro.corelib.cashbox.FakePrefs
import by.raldatro.corelib.cashbox.FakeToken
import by.raldatro.corelib.cashbox.information
import by.raldatro.corelib.cashbox.pojo.cheque.Cheque
import by.raldatro.corelib.cashbox.pojo.currency.Currency.BYN
import by.raldatro.corelib.cashbox.pojo.deposit.Deposit
import by.raldatro.corelib.cashbox.pojo.printer.PrintType
import by.raldatro.corelib.cashbox.pojo.printer.PrinterException
import by.raldatro.corelib.cashbox.pojo.report.ReportCounter
import by.raldatro.corelib.cashbox.pojo.report.XReport
import by.raldatro.corelib.cashbox.pojo.report.ZReport
import by.raldatro.corelib.cashbox.pojo.sale.Sale
import by.raldatro.corelib.cashbox.pojo.token.TokenRegistrationInfo
import by.raldatro.corelib.cashbox.todo
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.executor.PostExecutionThread
import by.raldatro.corelib.domain.executor.UseCaseExecutor
import by.raldatro.corelib.domain.utils.Logger
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.io.ByteArrayInputStream
import java.io.File
import java.math.BigDecimal
import java.util.Base64
import java.util.Date
import javax.imageio.ImageIO
import javax.print.PrintServiceLookup

class PrintUseCasesTest {

    private class Prefs(override var printerName: String, private val width: Int) : PrefsRepositoryExt by todo() {
        override var printWidth: Int
            get() = width
            set(_) = TODO()
        override fun getPrinterType() = PrinterType.ESCPOS
    }

    private val executors = object : Executors {
        // Schedulers.trampoline() runs work on the current thread, so both the work and its result
        // delivery stay on the test thread.
        override val useCaseExecutor = object : UseCaseExecutor { override val scheduler = Schedulers.trampoline() }
        override val postExecutionThread = object : PostExecutionThread { override val scheduler = Schedulers.trampoline() }
    }

    private val logger = object : Logger {
        override fun info(tag: String, message: String?) {}
        override fun warn(tag: String, message: String?) {}
        override fun error(tag: String, message: String?) {}
        override fun error(tag: String, message: String?, throwable: Throwable) {}
    }

    /**
     * The default printer name is empty and the default width is 576 dots.
     */
    private fun manager(printer: String = "", width: Int = 576) = ServicePrinterManager(logger, Prefs(printer, width))

    /**
     * The last argument is JSON carrying the seller's name and address for the document header.
     */
    private val header = Cheque.Header("shift1", "Иванов И.", TokenRegistrationInfo(information), 7, Date(), BYN,
        """{"sellerName":"Магазин","sellerAddress":"ул. Тестовая"}""")

    /**
     * The amounts agree: 2 × 1.50 = 3.00, less the 0.30 discount gives 2.70; 5.00 paid less 2.70
     * gives 2.30.
     */
    private val sale = Sale(header,
        listOf(Sale.Item(Sale.ItemInfo(1, 42, "Хлеб", BigDecimal("2"), BigDecimal("1.50")), BigDecimal("3.00"), BigDecimal("0.30"))),
        Sale.SubTotals(BigDecimal("2.70"), BigDecimal("0.30")),
        Sale.Totals(BigDecimal("2.70"), BigDecimal.ZERO, BigDecimal("5.00"), BigDecimal.ZERO, BigDecimal("2.30")),
        id = "sale-id")

    /**
     * One BigDecimal 2.70 fills several sums of the counter, and BigDecimal.TEN one more.
     */
    private val counter = BigDecimal("2.70").let {
        ReportCounter(BYN, it, 1, it, BigDecimal.ZERO, it, 0, BigDecimal.ZERO, 1, BigDecimal.TEN, 0, BigDecimal.ZERO,
            0, BigDecimal.ZERO, 0, BigDecimal.ZERO, 0, BigDecimal.ZERO, 0, BigDecimal.ZERO, 0, BigDecimal.ZERO,
            0, BigDecimal.ZERO, it)
    }
    private val xReport = XReport(1001, 5, Date(), listOf(counter), 1, 7, 7, 190000000, TokenRegistrationInfo(information))
    /**
     * The Z report wraps the X report above under the id "z-id", which is the id the print counter
     * records.
     */
    private val zReport = ZReport("z-id", "shift1", Date(), xReport, 9)

    /**
     * Every call to getAndIncrementZReportPrintCounter appends its id and returns the new count,
     * so a test can see whether a print went through the counter.
     */
    private val zPrints = mutableListOf<String>()
    private val cheques = object : ChequeRepository by FakeCheques() {
        override fun getAndIncrementZReportPrintCounter(id: String) = Single.fromCallable { zPrints += id; zPrints.size }
    }

    // each document, as the print use cases lay it out, through the printer manager
    private fun documents(manager: ServicePrinterManager, type: PrintType, isCopy: Boolean = false) = listOf(
        PrintSalesChequeUseCase(manager, executors, FakePrefs()).execute(PrintSaleQuery(sale, isCopy, type)),
        PrintBalanceChangeUseCase(manager, executors)
            .execute(PrintBalanceChangeQuery(Deposit(header, Deposit.Totals(BigDecimal.TEN), "dep-id"), isCopy, type)),
        PrintXReportUseCase(FakeToken(), manager, executors).execute(PrintXReportQuery(xReport, type = type)),
        PrintZReportUseCase(manager, cheques, executors).execute(PrintZReportQuery(zReport, isCopy, type)),
        PrintGoodsReportUseCase(manager, FakePrefs(), executors).execute(PrintGoodsReportQuery(GoodsReport(
            listOf(GoodsReport.Group(BYN, listOf(GoodsReport.Item(42, "Хлеб", BigDecimal("2"), BigDecimal("1.50"),
                BigDecimal("3.00"))), BigDecimal("0.30"), mutableListOf())),
            "ООО Тест", "Минск", "Магазин", null, "190000000", "REG1"), type))
    )

    @Test
    fun `every document renders to a PNG of the configured width`() {
        // In IMAGE mode each result is a Base64 PNG; its width must equal the configured 576, and
        // its height must exceed 300.
        documents(manager(width = 576), PrintType.IMAGE).forEach {
            val image = ImageIO.read(ByteArrayInputStream(Base64.getDecoder().decode(it.blockingGet())))
            assertEquals(576, image.width)
            assertTrue(image.height > 300)
        }
        // Printing the Z report without isCopy must leave the print counter untouched.
        assertEquals(emptyList<String>(), zPrints)
    }

    @Test
    fun `a Z report copy counts its print`() {
        // Index 3 is the Z report; as a copy, it must record "z-id" once.
        documents(manager(), PrintType.IMAGE, isCopy = true)[3].blockingGet()
        assertEquals(listOf("z-id"), zPrints)
    }

    @Test
    fun `a missing printer is a printer error`() {
        // Index 0 is the sale cheque, sent in POS mode to a printer name that matches no service.
        val error = assertThrows<PrinterException> { documents(manager("no-such-printer"), PrintType.POS)[0].blockingGet() }
        assertEquals(ServicePrinterManager.STATUS_NOT_FOUND, error.status)
    }

    // CUPS queue "receipt" whose device is file:///var/tmp/receipt.out, as .ci/run sets it up
    @Test
    fun `a sale, a deposit, an X and a Z report print as ESC-POS raster to the receipt queue`() {
        // Skipped unless the local print system lists a queue named "receipt".
        assumeTrue(PrintServiceLookup.lookupPrintServices(null, null).any { it.name == "receipt" })
        val out = File("/var/tmp/receipt.out")
        // The four bytes every document must end with, matched both by the poll loop and by the
        // final assertion.
        val cut = byteArrayOf(0x1D, 0x56, 66, 0)
        // A width of 384 dots gives 48 bytes per raster row; take(4) prints the sale, deposit, X
        // and Z report only.
        documents(manager("receipt", 384), PrintType.POS).take(4).forEach { document ->
            out.delete()
            val id = document.blockingGet()
            var bytes = ByteArray(0)
            // Polls up to 100 times every 200 ms, about 20 s, until the file holds more than 8
            // bytes and ends with the cut.
            for (i in 1..100) {
                bytes = if (out.exists()) out.readBytes() else bytes
                if (bytes.size > 8 && bytes.copyOfRange(bytes.size - 4, bytes.size).contentEquals(cut)) break
                Thread.sleep(200)
            }
            // ESC @, GS v 0 with 384 / 8 = 48 bytes a row, the raster, the cut
            assertArrayEquals(byteArrayOf(0x1B, 0x40, 0x1D, 0x76, 0x30, 0, 48, 0), bytes.copyOf(8), id)
            // The document id is the assertion message, naming which document broke the framing.
            assertArrayEquals(cut, bytes.copyOfRange(bytes.size - 4, bytes.size), id)
        }
    }
}
