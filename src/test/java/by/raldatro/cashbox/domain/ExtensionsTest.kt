/*
 * Tests two helpers. createHash turns a password and a salt string from the cabinet into a value
 * the cabinet can decrypt back to its stored bcrypt hash. toNodeList turns goods and groups into
 * tree nodes, keeping only the packs whose barcode starts with the query.
 */
package by.raldatro.cashbox.domain

import by.raldatro.cashbox.domain.pojo.goods.GoodsItem
import by.raldatro.cashbox.domain.pojo.goods.GoodsItemPackage
import by.raldatro.cashbox.domain.pojo.goods.tree.GoodsItemNode
import by.raldatro.cashbox.domain.pojo.goods.tree.GoodsPackNode
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.mindrot.jbcrypt.BCrypt
import java.math.BigDecimal
import javax.crypto.AEADBadTagException

class ExtensionsTest {

    @Test
    fun `login hash is what the cabinet decrypts with its salt`() {
        // the cabinet keeps the bcrypt hash of the password and sends: vector + encrypt(own salt, hash)
        val stored = BCrypt.hashpw("secret", BCrypt.gensalt())
        // The first 29 characters of a bcrypt hash hold its version, cost and salt; the full hash,
        // encrypted with the cabinet's key, follows them.
        val salt = stored.substring(0, 29) + encrypt("cabinet-salt", stored)

        val hash = createHash("secret", salt)
        // The first 32 characters of the result are passed to decrypt as the vector, and the rest
        // as the ciphertext; decrypting must give the stored hash exactly.
        assertEquals(stored, decrypt(hash.substring(32), "cabinet-salt", hash.substring(0, 32)))
        // A wrong password gives a different bcrypt hash, and the check fails with
        // AEADBadTagException rather than returning a value.
        assertThrows<AEADBadTagException> { createHash("wrong", salt) }
        // With an empty salt, the password comes back unchanged.
        assertEquals("secret", createHash("secret", ""))
    }

    @Test
    fun `search keeps the packs whose barcode starts with the query`() {
        fun pack(id: Long, bar: String) = GoodsItemPackage(1, bar, 10, id, BigDecimal.TEN, 1, null, null)
        val item = GoodsItem(null, 10, "Молоко", null, 0, 0, null, BigDecimal.ONE, 1, 1, "", null, null,
            listOf(pack(1, "4810001"), pack(2, "4600002")), emptyList(), null)

        val nodes = Pair(listOf(item), emptyList<by.raldatro.cashbox.domain.pojo.goods.GoodsGroup>()).toNodeList("481")

        // Only pack 1 ("4810001") starts with "481"; pack 2 ("4600002") is dropped. The item node
        // comes before its pack node.
        assertEquals(listOf(GoodsItemNode(10), GoodsPackNode(10, pack(1, "4810001"))), nodes.nodes)
        assertEquals(listOf("Молоко"), nodes.itemsDict.map { it.goodName })
    }
}
