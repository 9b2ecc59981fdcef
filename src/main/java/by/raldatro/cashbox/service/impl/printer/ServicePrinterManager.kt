/*
 * Runs the caller's drawing callback on a fresh ToImagePrinter and then either sends the rendered
 * image to a system print service or returns it as Base64 PNG text. For POS, printImage looks up
 * the service by the stored printerName and picks the encoding from the stored printer type:
 * escPosRaster builds a byte stream, and printAwt pages the image through a PrinterJob. Width,
 * name and type are read from PrefsRepositoryExt on every access, so a changed setting applies to
 * the next print. Lookup and job failures are logged and rethrown as PrinterException carrying one
 * of the two status codes.
 */
package by.raldatro.cashbox.service.impl.printer

import by.raldatro.cashbox.service.impl.prefs.PrefsRepositoryExt
import by.raldatro.cashbox.service.impl.prefs.PrinterType
import by.raldatro.corelib.cashbox.pojo.printer.PrintType
import by.raldatro.corelib.cashbox.pojo.printer.PrinterException
import by.raldatro.corelib.cashbox.printer.Printer
import by.raldatro.corelib.cashbox.printer.PrinterManager
import by.raldatro.corelib.domain.utils.Logger

import io.reactivex.Single

import java.awt.Graphics2D
import java.awt.image.BufferedImage
import java.awt.print.Printable
import java.awt.print.PrinterJob
import java.io.ByteArrayOutputStream
import java.util.Base64

import javax.imageio.ImageIO
import javax.inject.Inject
import javax.print.DocFlavor
import javax.print.PrintService
import javax.print.PrintServiceLookup
import javax.print.SimpleDoc

/**
 * Печать через ToImagePrinter: POS - на принтер системы печати с именем printerName
 * (ESCPOS - растр ESC/POS с отрезом, IMAGE - изображение через java.awt.print),
 * IMAGE/IMAGE_NOT_SCALE - PNG в Base64
 */
class ServicePrinterManager @Inject constructor(
    private val logger: Logger,
    private val prefsRepository: PrefsRepositoryExt
) : PrinterManager {

    companion object {
        private const val TAG = "ServicePrinterManager"

        /**
         * Status codes passed to PrinterException: 1 when no print service has the configured
         * name, 2 when the print job itself throws.
         */
        const val STATUS_NOT_FOUND = 1
        const val STATUS_PRINT_ERROR = 2

        // высота полосы растра в одной команде GS v 0
        private const val BAND_HEIGHT = 256

        /**
         * ESC @, изображение полосами GS v 0 (1 бит на точку, черный - 1), прогон до отреза и отрез GS V 66 0
         */
        fun escPosRaster(image: BufferedImage): ByteArray {
            val out = ByteArrayOutputStream()
            // Bytes per raster row, rounded up so a partial byte holds the last pixels. A
            // 203-pixel width gives (203 + 7) / 8 = 26 bytes, and the last byte uses 3 bits.
            val widthBytes = (image.width + 7) / 8
            // ESC @ resets the printer before any raster data.
            out.write(byteArrayOf(0x1B, 0x40))
            // The image is split into bands of at most BAND_HEIGHT rows. A 600-row image gives
            // bands starting at rows 0, 256 and 512, and the last band is 88 rows tall.
            for (top in 0 until image.height step BAND_HEIGHT) {
                val height = minOf(BAND_HEIGHT, image.height - top)
                // GS v 0 header: a zero mode byte, then the width in bytes and the height in rows,
                // each as low byte then high byte. toByte keeps only the low 8 bits, so a width of
                // 300 bytes is sent as 44, 1.
                out.write(byteArrayOf(0x1D, 0x76, 0x30, 0, widthBytes.toByte(), (widthBytes shr 8).toByte(),
                    height.toByte(), (height shr 8).toByte()))
                // The band starts zero-filled, so unset pixels print white and the padding bits
                // past image.width stay clear.
                val band = ByteArray(widthBytes * height)
                for (y in 0 until height) {
                    for (x in 0 until image.width) {
                        // Only the low 8 bits of the ARGB value (the blue channel) are tested. A
                        // value below 128 counts as dark and sets the bit; alpha and the other
                        // channels are ignored.
                        if ((image.getRGB(x, top + y) and 0xFF) < 128) {
                            // Pixel x goes into byte x / 8 of its row, most significant bit first.
                            // For example, x = 10 sets 0x80 shr 2 = 0x20 in byte 1.
                            band[y * widthBytes + x / 8] = (band[y * widthBytes + x / 8].toInt() or (0x80 shr (x % 8))).toByte()
                        }
                    }
                }
                out.write(band)
            }
            // Sent once, after every band, so the whole image is printed before the cut.
            out.write(byteArrayOf(0x1D, 0x56, 66, 0))
            return out.toByteArray()
        }
    }

    override val defaultWidth: Int
        get() = prefsRepository.printWidth

    /**
     * Both width and name pass straight through to the prefs, so nothing is cached in this class.
     */
    override var printerName: String
        get() = prefsRepository.printerName
        set(value) {
            prefsRepository.printerName = value
        }

    override fun canChangePrinter(): Boolean = true

    /**
     * Each subscription queries all print services again. These are the same names that printImage
     * matches against printerName.
     */
    override val availablePrinters: Single<List<String>>
        get() = Single.fromCallable { PrintServiceLookup.lookupPrintServices(null, null).map { it.name } }

    /**
     * Work runs when the Single is subscribed. IMAGE_NOT_SCALE draws at Printer.DEFAULT_WIDTH
     * instead of the stored width.
     */
    override fun print(type: PrintType, callback: Printer.() -> String): Single<String> = Single.fromCallable {
        val printer = ToImagePrinter(
            defaultWidth = if (type == PrintType.IMAGE_NOT_SCALE) Printer.DEFAULT_WIDTH else defaultWidth
        )
        val result = printer.callback()
        val image = printer.getImage()
        // For POS the callback's string is returned after printing. For every other type that
        // string is discarded and the PNG text is returned instead.
        if (type == PrintType.POS) {
            printImage(image)
            logger.info(TAG, "$result printed on $printerName")
            result
        } else {
            // The PNG is written to memory and encoded with the basic Base64 encoder, which adds
            // no line breaks.
            val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }
            Base64.getEncoder().encodeToString(png.toByteArray())
        }
    }

    private fun printImage(image: BufferedImage) {
        // The name is read once, so the lookup and both log messages use the same value.
        val name = printerName
        // This is an exact, case-sensitive match on the service name; if several services share a
        // name, the first one returned wins.
        val service = PrintServiceLookup.lookupPrintServices(null, null).firstOrNull { it.name == name }
        if (service == null) {
            logger.error(TAG, "printer '$name' not found")
            // Thrown before the try block, so it keeps STATUS_NOT_FOUND instead of becoming
            // STATUS_PRINT_ERROR.
            throw PrinterException(STATUS_NOT_FOUND)
        }
        try {
            when (prefsRepository.printerType) {
                // Sends the ESC/POS bytes as a byte-array document with the autosense flavor and
                // no print attributes.
                PrinterType.ESCPOS -> service.createPrintJob()
                    .print(SimpleDoc(escPosRaster(image), DocFlavor.BYTE_ARRAY.AUTOSENSE, null), null)
                PrinterType.IMAGE -> printAwt(service, image)
                PrinterType.BLUETOOTH -> throw UnsupportedOperationException("bluetooth printer")
            }
        } catch (e: Exception) {
            // Any failure, including the Bluetooth type, ends here. The cause goes to the log, and
            // only the status code is passed on.
            logger.error(TAG, "print on '$name' failed", e)
            throw PrinterException(STATUS_PRINT_ERROR)
        }
    }

    // изображение по ширине области печати, страницами по ее высоте
    private fun printAwt(service: PrintService, image: BufferedImage) {
        val job = PrinterJob.getPrinterJob()
        job.printService = service
        job.setPrintable { graphics, pageFormat, pageIndex ->
            val scale = pageFormat.imageableWidth / image.width
            // Page height in image pixels. With a 288 pt imageable width over a 576-pixel image,
            // scale is 0.5, so a 720 pt page holds 1440 image rows.
            val pageHeight = pageFormat.imageableHeight / scale
            // The result depends only on pageIndex, so repeated calls for the same page draw the
            // same slice. With 3000 rows and 1440 rows per page, pages 0 to 2 exist and page 3
            // returns NO_SUCH_PAGE.
            if (pageIndex * pageHeight >= image.height) {
                Printable.NO_SUCH_PAGE
            } else {
                val g = graphics as Graphics2D
                // The order matters: move to the printable origin, then scale, then shift up by
                // earlier pages in image pixels so that this page's slice lands at the top.
                g.translate(pageFormat.imageableX, pageFormat.imageableY)
                g.scale(scale, scale)
                g.translate(0.0, -pageIndex * pageHeight)
                g.drawImage(image, 0, 0, null)
                Printable.PAGE_EXISTS
            }
        }
        // Blocks while the job runs; its exceptions reach the catch in printImage.
        job.print()
    }
}
