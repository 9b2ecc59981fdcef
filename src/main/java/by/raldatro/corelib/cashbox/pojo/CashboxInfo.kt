/*
 * Holds a cashbox's status and block settings and turns them into a pass-or-fail check.
 * validateOrThrow first rejects any status other than STATE_OK. It then maps blockKind through
 * getBlockType and rejects every block type except UNBLOCKED and WARN. isFullBlocked and
 * isPartialBlocked use the same mapping, so a new kind code affects all of these checks once it is
 * added to getBlockType.
 */
package by.raldatro.corelib.cashbox.pojo

data class CashboxInfo(
    val address: String,
    val sellPointName: String,
    val isProduction: Boolean,
    val status: Int,
    val statusName: String,
    val blockKind: Int? = null,
    val blockKindName: String? = null,
    val blockComment: String? = null,
    val isDiff: Int? = null,
    val isDiscountManual: Int? = null,
    val isComputeRest: Int? = null,
    val isBlockNoGoods: Int? = null,
    val isAuthInShift: Int? = null
) {

    fun validateOrThrow() {
        if (status != STATE_OK) {
            // A null block name or comment is passed on as an empty string, so the exception
            // fields are never null.
            throw WrongStateException(status, statusName, blockKindName ?: "", blockComment ?: "")
        }
        val blockType = getBlockType()
        // NOT_PAYED, FULL_BLOCK and PARTIAL_BLOCK all throw here; for example, blockKind 30 gives
        // PARTIAL_BLOCK and throws, while 11 gives WARN and passes.
        if (blockType !== BlockType.UNBLOCKED && blockType !== BlockType.WARN) {
            throw createBlockedException()
        }
    }

    fun createBlockedException(): BlockedException {
        return BlockedException(blockKindName ?: "", blockComment ?: "")
    }

    fun isFullBlocked(): Boolean {
        return getBlockType() === BlockType.FULL_BLOCK
    }

    fun isPartialBlocked(): Boolean {
        return getBlockType() === BlockType.PARTIAL_BLOCK
    }

    fun getBlockType(): BlockType {
        // A null blockKind or any code not listed, such as 0 or 70, falls through to UNBLOCKED.
        return when (blockKind) {
            BLOCK_KIND_NOT_PAYED -> BlockType.NOT_PAYED
            BLOCK_KIND_REQUEST_FROM_CLIENT, BLOCK_KIND_TECH_REASON -> BlockType.FULL_BLOCK
            BLOCK_KIND_ON_DEMAND_OF_RUP, BLOCK_KIND_ON_DEMAND_OF_REGULATOR, BLOCK_KIND_BREACH_OF_CONTRACT -> BlockType.PARTIAL_BLOCK
            BLOCK_KIND_WARN -> BlockType.WARN
            else -> BlockType.UNBLOCKED
        }
    }

    enum class BlockType {
        UNBLOCKED,
        FULL_BLOCK,
        PARTIAL_BLOCK,
        NOT_PAYED,
        WARN
    }

    class WrongStateException(
        val state: Int,
        val stateName: String,
        val blockKindName: String,
        val comment: String
    ) : RuntimeException(stateName)

    /**
     * The message joins the name and comment with a space, so when both are null it is a single
     * space.
     */
    class BlockedException(
        val blockKindName: String,
        val comment: String
    ) : RuntimeException("$blockKindName $comment")

    companion object {
        /**
         * This is the only status that validateOrThrow accepts.
         */
        const val STATE_OK = 100
        const val BLOCK_KIND_NOT_PAYED = 10
        const val BLOCK_KIND_WARN = 11
        const val BLOCK_KIND_REQUEST_FROM_CLIENT = 20
        const val BLOCK_KIND_ON_DEMAND_OF_RUP = 30
        const val BLOCK_KIND_ON_DEMAND_OF_REGULATOR = 40
        const val BLOCK_KIND_TECH_REASON = 50
        const val BLOCK_KIND_BREACH_OF_CONTRACT = 60
    }

}
