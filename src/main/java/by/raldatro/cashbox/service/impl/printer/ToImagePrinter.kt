/*
 * Collects receipt content as a list of lines through the Printer calls, then renders them all
 * into one grayscale BufferedImage in getImage. Each print call only appends a Line, and text is
 * wrapped into PrintString objects sized to column widths. A PrintString measures its own height
 * by running its layout loop without a Graphics2D, so the image height and the later drawing use
 * the same line-breaking code. Font sizes and the drawable width are fixed once in the constructor
 * from the bundled font. Until reset clears the list, each getImage call renders every line added
 * so far.
 */
package by.raldatro.cashbox.service.impl.printer

import by.raldatro.corelib.cashbox.pojo.printer.Align
import by.raldatro.corelib.cashbox.pojo.printer.Size
import by.raldatro.corelib.cashbox.pojo.printer.TextParams
import by.raldatro.corelib.cashbox.printer.Printer
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.client.j2se.MatrixToImageWriter
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.BasicStroke
import java.awt.Color
import java.awt.Font
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.font.FontRenderContext
import java.awt.font.LineBreakMeasurer
import java.awt.font.TextAttribute
import java.awt.font.TextLayout
import java.awt.geom.AffineTransform
import java.awt.geom.Rectangle2D
import java.awt.image.BufferedImage
import java.text.AttributedString

class ToImagePrinter(
    private val scale: Float = 1f,
    defaultWidth: Int = Printer.DEFAULT_WIDTH,
    paddingLeftRight: Int = 20,
    private val paddingBottom: Int = 0,
    private val lineSpacing: Int = 0,
    isBold: Boolean = false
) : Printer {

    companion object {
        private const val SMALL_CHAR_COUNT = 33
        private const val NORMAL_CHAR_COUNT = 28
        private const val LARGE_CHAR_COUNT = 20
    }

    /**
     * Loaded from the classpath; every text size below is derived from this font.
     */
    private val defaultFont = this.javaClass.classLoader.getResourceAsStream("fonts/ekr.ttf").use {
        Font.createFont(Font.TRUETYPE_FONT, it)
    }

    /**
     * Pixel width of the output image, for example 384 * 1.5 = 576 when scale is 1.5.
     */
    private val bitmapWidth = (defaultWidth * scale).toInt()
    private val padding: Int
    private val drawWidth: Int
    private val smallTextSize: Int
    private val middleTextSize: Int
    private val largeTextSize: Int
    /**
     * Keyed by TextParams, it holds the height of a blank one-line string, so each Line reuses the
     * measured default height instead of laying it out again.
     */
    private val heightCache = HashMap<TextParams, Double>()

    private val style = if (isBold) Font.BOLD else Font.PLAIN

    private val frc: FontRenderContext
    /**
     * Divider lines get thicker as the scale grows: 2 pixels at scale 1, 3 at scale 1.5.
     */
    private val strokeWidth = 2f * scale

    /**
     * Filled by the print methods in call order and drawn top to bottom in that same order.
     */
    private val lines = mutableListOf<Line>()

    init {
        // A throwaway 1x1 image supplies the FontRenderContext used for every measurement made
        // without a Graphics2D.
        val image = BufferedImage(1, 1, BufferedImage.TYPE_BYTE_GRAY)
        val graphics = image.graphics as Graphics2D
        frc = graphics.fontRenderContext
        graphics.dispose()

        val driverSafePadding = (paddingLeftRight * scale).toInt()
        val middleTextWidth = bitmapWidth - driverSafePadding * 2
        // Character counts grow with the configured width, so a defaultWidth twice
        // Printer.DEFAULT_WIDTH fits 56 middle characters instead of 28.
        val widthScale = defaultWidth.toFloat() / Printer.DEFAULT_WIDTH
        val (middleSize, middleDrawWidth) = calcSizes(
            middleTextWidth,
            (NORMAL_CHAR_COUNT*widthScale).toInt()
        )

        // The width is the one that actually fits the middle template, not the padded target, so
        // the remainder is split into equal side padding.
        drawWidth = middleDrawWidth
        padding = (bitmapWidth - drawWidth) / 2
        // Small and large sizes are fitted to the same drawWidth, so all three sizes fill the same
        // column.
        smallTextSize = calcSizes(drawWidth, (SMALL_CHAR_COUNT*widthScale).toInt())[0]
        middleTextSize = middleSize
        largeTextSize = calcSizes(drawWidth, (LARGE_CHAR_COUNT*widthScale).toInt())[0]
    }

    override fun printText(
        text: String,
        textParams: TextParams,
        align: Align
    ) {
        val staticLayout = PrintString(text, drawWidth, align, textParams)
        val line = Line(leftValue = staticLayout, textParams = textParams)
        lines.add(line)
    }

    override fun printEmptyLines(
        count: Int,
        height: Int?
    ) {
        repeat(count) {
            // The scaled height is stored as text in data and parsed back when Line.height is
            // read. With a null height, the line takes the default text height.
            val data = height?.let { (it * scale).toDouble().toString() }
            lines.add(Line(data = data, lineType = LineType.EMPTY))
        }
    }

    override fun printListItem(
        label: String,
        value: String,
        centerValue: String?,
        textParams: TextParams,
        aligns: Array<Align>?
    ) {
        val labelWidth: Int
        val centerWidth: Int
        val valueWidth: Int

        if (centerValue == null) {
            // Uses the fixed per-size character counts to estimate one character's width.
            val charWidth = when (textParams.size) {
                Size.SMALL -> drawWidth/SMALL_CHAR_COUNT
                Size.MIDDLE -> drawWidth/NORMAL_CHAR_COUNT
                Size.LARGE -> drawWidth/LARGE_CHAR_COUNT
            }
            centerWidth = 0
            // The value gets its estimated text width, capped so the label keeps room, plus one
            // spare character. Example: drawWidth 560 MIDDLE gives charWidth 20. Label "Total" and
            // value "12.50" give min(100, max(280, 440)) + 20 = 120, leaving 440 for the label.
            valueWidth = minOf(
                value.length * charWidth,
                maxOf(0.5f * drawWidth,
                    (drawWidth - label.length * charWidth - charWidth).toFloat()
                ).toInt()
            ) + charWidth
            labelWidth = drawWidth - valueWidth
        } else {
            // With a center column the split is fixed: for drawWidth 560 the center gets 84, the
            // value 196 and the label 280.
            centerWidth = (0.15 * drawWidth).toInt()
            valueWidth = (0.5 * drawWidth - centerWidth).toInt()
            labelWidth = drawWidth - valueWidth - centerWidth
        }

        // Missing or short aligns arrays fall back per column: label left, value right, center
        // centered.
        val labelAlign = aligns?.getOrNull(0) ?: Align.LEFT
        val valueAlign = aligns?.getOrNull(1) ?: Align.RIGHT
        val centerValueAlign = aligns?.getOrNull(2) ?: Align.CENTER

        val labelLayout = PrintString(label, labelWidth, labelAlign, textParams)
        val centerLayout = centerValue?.let {
            PrintString(it, centerWidth, centerValueAlign, textParams)
        }
        val valueLayout = PrintString(value, valueWidth, valueAlign, textParams)
        val line = Line(
            labelLayout,
            centerLayout,
            valueLayout,
            textParams = textParams
        )
        lines.add(line)
    }

    override fun printHorizontalDivider() {
        lines.add(Line(lineType = LineType.DIVIDER))
    }

    override fun printQR(valueForEncoding: String) {
        lines.add(Line(data = valueForEncoding, lineType = LineType.QR_CODE))
    }

    override fun reset() {
        lines.clear()
    }

    @Throws(WriterException::class)
    fun getImage(): BufferedImage {
        var oldT: AffineTransform
        var qrImage: BufferedImage
        var height = padding.toDouble()
        // Each line adds its height plus lineSpacing. Padding is added at top and bottom, then
        // paddingBottom, so the cursor below ends inside the image.
        val expectedHeight = lines.sumByDouble { it.height + lineSpacing } + padding * 2 + paddingBottom
        val image = BufferedImage(
            bitmapWidth,
            expectedHeight.toInt(),
            BufferedImage.TYPE_BYTE_GRAY
        )
        val graphics = image.graphics as Graphics2D
        graphics.color = Color.BLACK
        graphics.background = Color.WHITE
        graphics.stroke = BasicStroke(strokeWidth)
        // Fills the whole image with the white background before anything is drawn.
        graphics.clearRect(0, 0, image.width, image.height)

        graphics.setRenderingHints(
            mapOf(RenderingHints.KEY_ANTIALIASING to RenderingHints.VALUE_ANTIALIAS_ON)
        )

        lines.forEach { line ->
            when (line.lineType) {
                LineType.STRING -> {
                    var dx = padding.toDouble()
                    val maxHeight = line.height

                    // Each column is drawn in its own translated coordinate space, and the
                    // transform is restored afterwards so later columns and lines start from the
                    // image origin.
                    line.leftValue?.let { leftValue ->
                        oldT = graphics.transform
                        graphics.translate(dx, height)
                        leftValue.draw(graphics)

                        // Advances by the column's slot width, not by its text width, so columns
                        // stay at fixed positions.
                        dx += leftValue.width
                        graphics.transform = oldT
                    }

                    line.centerValue?.let { centerValue ->
                        oldT = graphics.transform

                        val h1 = maxHeight - (line.rightValue?.height ?: 0.0)
                        val h2 = maxHeight - centerValue.height
                        val centerTranslateY = minOf(h1, h2)

                        graphics.translate(dx, height + centerTranslateY)
                        centerValue.draw(graphics)

                        dx += centerValue.width
                        graphics.transform = oldT
                    }

                    line.rightValue?.let { rightValue ->
                        oldT = graphics.transform

                        // The right value is bottom-aligned within the line's tallest column.
                        val translateY = maxHeight - rightValue.height
                        graphics.translate(dx, height + translateY)

                        rightValue.draw(graphics)

                        graphics.transform = oldT
                    }
                }
                LineType.DIVIDER -> {
                    oldT = graphics.transform
                    graphics.translate(padding.toDouble(), height)
                    // The rule runs across the full drawWidth at the vertical middle of the line's
                    // default text height.
                    val offsetY = line.height / 2f
                    graphics.drawLine(0, offsetY.toInt(), drawWidth, offsetY.toInt())
                    graphics.transform = oldT
                }
                LineType.QR_CODE -> {
                    oldT = graphics.transform

                    val value = line.data ?: ""
                    // Encodes a square of line.height pixels with no quiet zone. Encoding failures
                    // surface as the declared WriterException.
                    val bitMatrix = QRCodeWriter().encode(
                        value,
                        BarcodeFormat.QR_CODE,
                        line.height.toInt(),
                        line.height.toInt(),
                        mapOf(EncodeHintType.MARGIN to 0)
                    )
                    qrImage = MatrixToImageWriter.toBufferedImage(bitMatrix)

                    // Centers the square horizontally: with drawWidth 560 the code is 112 pixels
                    // wide and starts 224 pixels after the padding.
                    graphics.translate(
                        padding + (drawWidth / 2 - line.height / 2),
                        height
                    )
                    graphics.drawImage(qrImage, 0, 0, null)

                    graphics.transform = oldT
                }
                else -> {}
            }
            // The vertical cursor moves for every line type, matching the sum used for
            // expectedHeight.
            height += (line.height + lineSpacing)
        }

        return image
    }

    /**
     * Returns the size and width of the largest font whose line of length underscores still fits
     * targetWidth. If even one step above the starting size is too wide, it returns the starting
     * size with width 0.
     */
    private fun calcSizes(targetWidth: Int, length: Int): IntArray {
        var width = 0
        var size = defaultFont.size
        var font = defaultFont
        val template = String(CharArray(length){'_'})
        var stringBounds: Rectangle2D
        var calcWidth = 0
        // Grow the font until the template no longer fits, keeping the last fitting width
        while (calcWidth <= targetWidth) {
            width = calcWidth
            size = font.size
            font = font.deriveFont(style, size + 1f)
            stringBounds = font.getStringBounds(template, frc)
            calcWidth = stringBounds.width.toInt()
        }
        return intArrayOf(size, width)
    }

    enum class LineType {
        STRING, DIVIDER, QR_CODE, EMPTY
    }

    /**
     * Inner so it can use drawWidth and the shared height cache.
     */
    inner class Line(
        val leftValue: PrintString? = null,
        val centerValue: PrintString? = null,
        val rightValue: PrintString? = null,
        val data: String? = null,
        val lineType: LineType = LineType.STRING,
        textParams: TextParams = TextParams.DEFAULT
    ) {
        private val defaultHeight = heightCache.getOrPut(textParams) {
            PrintString("", drawWidth, Align.LEFT, textParams).height
        }

        /**
         * Computed on every access. A STRING line takes its tallest column, and a missing column
         * counts as one default-height line.
         */
        val height: Double
            get() = when (lineType) {
                LineType.STRING -> {
                    val leftHeight = leftValue?.height ?: defaultHeight
                    val centerHeight = centerValue?.height ?: defaultHeight
                    val maxMiddleHeight = maxOf(leftHeight, centerHeight)
                    val rightHeight = rightValue?.height ?: defaultHeight
                    maxOf(maxMiddleHeight, rightHeight)
                }
                LineType.DIVIDER -> defaultHeight
                // QR codes are a fifth of the drawable width, for example 112 pixels for drawWidth
                // 560.
                LineType.QR_CODE -> drawWidth/5.0
                // A data value that cannot be parsed as a number falls back to the default height
                // instead of failing.
                LineType.EMPTY -> kotlin.runCatching { data?.toDouble() ?: defaultHeight }.getOrDefault(defaultHeight)
            }
    }

    inner class PrintString(
        value: String,
        val width: Int,
        private val align: Align,
        private val textParams: TextParams
    ) {

        /**
         * An empty value becomes a space so the layout loop runs once and the string still takes
         * one line of height.
         */
        private val attrString = AttributedString(if (value.isEmpty()) " " else value)

        init {
            val size = when (textParams.size) {
                Size.SMALL -> smallTextSize
                Size.MIDDLE -> middleTextSize
                Size.LARGE -> largeTextSize
            }

            attrString.addAttribute(
                TextAttribute.FONT,
                defaultFont.deriveFont(
                    if (textParams.isBold) Font.BOLD else style,
                    size.toFloat()
                )
            )
        }

        val height: Double
            get() = draw(null).toDouble()

        /**
         * With a null graphics only measures, returning the total height. Each layout's ascent is
         * added before drawing to get its baseline, then descent and leading move to the next
         * line's top.
         */
        fun draw(graphics: Graphics2D?): Float {
            val paragraph = attrString.iterator
            val paragraphStart = paragraph.beginIndex
            val paragraphEnd = paragraph.endIndex

            // The image's own render context is used while drawing, and the shared one while
            // measuring.
            val fontRenderContext = graphics?.fontRenderContext ?: frc
            // Wraps text at the column width. A word longer than the width is broken inside the
            // word.
            val lineMeasurer = LineBreakMeasurer(paragraph, fontRenderContext)
            val breakWidth = width.toFloat()
            var drawPosX: Float
            var drawPosY = 0f

            // Set break measurer at offset from start.
            lineMeasurer.position = paragraphStart

            while (lineMeasurer.position < paragraphEnd) {
                val layout: TextLayout = lineMeasurer.nextLayout(breakWidth)

                drawPosX = when (align) {
                    // Example: width 120 and a line advance of 100 place the line at x 20, or at x
                    // 10 when centered.
                    Align.RIGHT -> breakWidth - layout.advance
                    Align.CENTER -> {
                        (breakWidth - layout.advance) / 2
                    }
                    Align.LEFT -> 0f
                }

                drawPosY += layout.ascent

                if (graphics != null) {
                    layout.draw(graphics, drawPosX, drawPosY)
                }

                drawPosY += layout.descent + layout.leading
            }
            return drawPosY
        }
    }
}
