/*
 * Checks the ESC/POS raster bytes that ServicePrinterManager.escPosRaster builds from an image
 * drawn by ToImagePrinter, and that bold text gives more dark dots. The first test draws a
 * 384-dot-wide image taller than 256 rows. The output therefore splits into two GS v 0 bands, and
 * the test checks both band headers, the closing cut and the bit of one dark dot.
 */
package by.raldatro.cashbox.service.impl.printer

import by.raldatro.corelib.cashbox.pojo.printer.TextParams
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class EscPosRasterTest {

    @Test
    fun `a rendered image becomes GS v 0 bands of 256 rows, one bit a dot, then the cut`() {
        val image = ToImagePrinter(defaultWidth = 384).apply {
            printText("ИТОГО")
            printEmptyLines(1, 300)
        }.getImage()
        val bytes = ServicePrinterManager.escPosRaster(image)
        // The second band holds the rows left after the first 256; its header carries this count
        // as a low byte with a zero high byte, so the test depends on it staying below 256.
        val rest = image.height - 256

        // ESC @ reset comes first, then GS v 0 in mode 0 with width 48 bytes (384 dots / 8) and
        // height 256, written as the low byte 0 and the high byte 1.
        assertArrayEquals(byteArrayOf(0x1B, 0x40, 0x1D, 0x76, 0x30, 0, 48, 0, 0, 1), bytes.copyOf(10))
        // The second header starts after the 10 leading bytes plus 48 × 256 = 12288 data bytes,
        // which puts it at offset 12298.
        val second = 10 + 48 * 256
        assertArrayEquals(byteArrayOf(0x1D, 0x76, 0x30, 0, 48, 0, rest.toByte(), 0), bytes.copyOfRange(second, second + 8))
        assertArrayEquals(byteArrayOf(0x1D, 0x56, 66, 0), bytes.copyOfRange(second + 8 + 48 * rest, bytes.size))

        // the first dark dot of the text is set, the white margin is not
        val (x, y) = (0 until 256).flatMap { y -> (0 until 384).map { it to y } }
            .first { (x, y) -> image.getRGB(x, y) and 0xFF < 128 }
        // A dot is dark when the low (blue) byte is below 128; within a row, bit 7 of each byte is
        // the leftmost dot, so x = 10 lands in byte 1 with mask 0x80 shr 2 = 0x20.
        assertEquals(0x80 shr (x % 8), bytes[10 + y * 48 + x / 8].toInt() and (0x80 shr (x % 8)))
        assertEquals(0, bytes[10].toInt())
    }

    @Test
    fun `bold text is printed heavier than plain text`() {
        fun darkDots(bold: Boolean) = ToImagePrinter().apply { printText("ИТОГО 12.34", TextParams(isBold = bold)) }.getImage()
            .let { image -> (0 until image.width).sumOf { x -> (0 until image.height).count { y -> image.getRGB(x, y) and 0xFF < 128 } } }
        assertTrue(darkDots(true) > darkDots(false))
    }
}
