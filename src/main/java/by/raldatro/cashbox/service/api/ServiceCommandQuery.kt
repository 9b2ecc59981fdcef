/*
 * Bundles a command chosen from a fixed set with its input as a raw JSON string, so every command
 * travels in the same query shape.
 */
package by.raldatro.cashbox.service.api

data class ServiceCommandQuery(
        val serviceCommand: ServiceCommand,
        val inputJson: String
) {
    /**
     * Twenty commands; reordering them changes each ordinal.
     */
    enum class ServiceCommand {
        SYNC_DOCS,
        SYNC_EVENTS,
        SYNC_STATUS,
        TOKEN_INFO,
        SHIFT_INFO,
        CASHBOX_INFO,
        CHANGE_PIN,
        GET_CHEQUE_IMAGE,
        GET_CHEQUES,
        AUTHENTICATE,
        GET_SETTINGS,
        SET_SETTINGS,
        NEXT_CHEQUE_NUMBER,
        SEND_TO_EMAIL,
        SEND_X_REPORT,
        GET_GOODS,
        SEARCH_GOODS,
        GOODS_REPORT,
        SET_CASHIER,
        CHANGE_PASSWORD
    }
}
