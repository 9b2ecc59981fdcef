/*
 * Pairs a command with its input, carried as a raw JSON string.
 */
package by.raldatro.cashbox.externalapi.query

data class CommandQuery(
        val command: Command,
        val inputJson: String
) {
        /**
         * Ten command values covering shift, registration, report and copy operations.
         */
        enum class Command {
                OPEN_SHIFT, CLOSE_SHIFT,
                REGISTER_SALE, REGISTER_DEPOSIT,
                REGISTER_WITHDRAW, REGISTER_MONEYBACK,
                REGISTER_ROLLBACK, REGISTER_CANCEL,
                X_REPORT, PRINT_COPY
        }
}
