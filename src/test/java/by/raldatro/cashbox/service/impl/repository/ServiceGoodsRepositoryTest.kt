/*
 * Checks that replaceGoods is all or nothing. A one-item catalogue is stored first. A second
 * catalogue holding two items with the same id then fails, and getItems still returns only the
 * first catalogue.
 */
package by.raldatro.cashbox.service.impl.repository

import by.raldatro.cashbox.domain.pojo.goods.GoodsItem
import by.raldatro.cashbox.service.impl.database.Database
import by.raldatro.cashbox.service.utils.JdbcSingleConnectionSource
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.math.BigDecimal
import java.nio.file.Path

class ServiceGoodsRepositoryTest {

    @TempDir
    lateinit var dir: Path

    /**
     * Only the id and the name vary; every other field has a fixed filler value.
     */
    private fun item(id: Long, name: String) =
        GoodsItem(null, id, name, null, 0, 0, null, BigDecimal.ONE, 1, 1, "", null, null, emptyList(), emptyList(), null)

    @Test
    fun `a catalogue that can't be stored leaves the old one in place`() {
        val repository = ServiceGoodsRepository(Database(JdbcSingleConnectionSource("jdbc:sqlite:$dir/service.db")))
        repository.replaceGoods(listOf(item(1, "Хлеб")), emptyList()).blockingAwait()

        // The repeated id 2 makes the replacement fail; only the fact that it throws is checked,
        // not which exception type.
        assertThrows<Exception> { repository.replaceGoods(listOf(item(2, "Молоко"), item(2, "Кефир")), emptyList()).blockingAwait() }
        assertEquals(listOf("Хлеб"), repository.getItems(null).blockingGet().map { it.goodName })
    }
}
