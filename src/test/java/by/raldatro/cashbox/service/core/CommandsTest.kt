/*
 * Checks that each path of the cashbox HTTP API parses to exactly one enum constant and lands in
 * the right family. Two tables pair paths with Command and ServiceCommand constants. The test
 * first proves that each table covers its whole enum. It then sends every path through
 * isServiceCommand to choose the family, and through the matching parser to get the constant.
 * Finally it checks that an unknown path, or a path from the other family, is rejected with
 * IllegalArgumentException.
 */
package by.raldatro.cashbox.service.core

import by.raldatro.cashbox.externalapi.query.CommandQuery.Command
import by.raldatro.cashbox.service.api.ServiceCommandQuery.ServiceCommand
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.net.URI

class CommandsTest {

    /**
     * Maps each ordinary command path to its constant; the test's first assertion requires these
     * values to cover every Command constant.
     */
    private val commands = mapOf(
        "/openShift" to Command.OPEN_SHIFT, "/closeShift" to Command.CLOSE_SHIFT,
        "/registerSale" to Command.REGISTER_SALE, "/registerDeposit" to Command.REGISTER_DEPOSIT,
        "/registerWithdraw" to Command.REGISTER_WITHDRAW, "/registerMoneyback" to Command.REGISTER_MONEYBACK,
        "/registerRollback" to Command.REGISTER_ROLLBACK, "/registerCancel" to Command.REGISTER_CANCEL,
        "/xReport" to Command.X_REPORT, "/printCopy" to Command.PRINT_COPY
    )

    /**
     * Several paths differ from their constant names, such as "/getImage" for GET_CHEQUE_IMAGE and
     * "/auth" for AUTHENTICATE, so this table fixes the exact spelling the parser must accept.
     */
    private val serviceCommands = mapOf(
        "/syncDocs" to ServiceCommand.SYNC_DOCS, "/syncEvents" to ServiceCommand.SYNC_EVENTS,
        "/syncStatus" to ServiceCommand.SYNC_STATUS, "/tokenInfo" to ServiceCommand.TOKEN_INFO,
        "/shiftInfo" to ServiceCommand.SHIFT_INFO, "/cashboxInfo" to ServiceCommand.CASHBOX_INFO,
        "/changePin" to ServiceCommand.CHANGE_PIN, "/getImage" to ServiceCommand.GET_CHEQUE_IMAGE,
        "/getCheques" to ServiceCommand.GET_CHEQUES, "/auth" to ServiceCommand.AUTHENTICATE,
        "/getSettings" to ServiceCommand.GET_SETTINGS, "/setSettings" to ServiceCommand.SET_SETTINGS,
        "/nextChequeNumber" to ServiceCommand.NEXT_CHEQUE_NUMBER, "/sendToEmail" to ServiceCommand.SEND_TO_EMAIL,
        "/sendXReport" to ServiceCommand.SEND_X_REPORT, "/getGoods" to ServiceCommand.GET_GOODS,
        "/searchGoods" to ServiceCommand.SEARCH_GOODS, "/goodsReport" to ServiceCommand.GOODS_REPORT,
        "/setCashier" to ServiceCommand.SET_CASHIER, "/changePassword" to ServiceCommand.CHANGE_PASSWORD
    )

    @Test
    fun `every URI of the API parses to its command`() {
        // Set comparison means that a constant added to either enum without a path here makes the
        // test fail.
        assertEquals(Command.values().toSet(), commands.values.toSet())
        assertEquals(ServiceCommand.values().toSet(), serviceCommands.values.toSet())
        commands.forEach { (path, command) ->
            val uri = URI("http://127.0.0.1:22222$path")
            // The path doubles as the failure message, so a wrong family check names the route
            // that caused it.
            assertFalse(isServiceCommand(uri), path)
            assertEquals(command, parseCommand(uri))
        }
        serviceCommands.forEach { (path, command) ->
            val uri = URI("http://127.0.0.1:22222$path")
            assertTrue(isServiceCommand(uri), path)
            assertEquals(command, parseServiceCommand(uri))
        }
        // Neither parser falls back to a default: an unknown path throws, and a regular command
        // path given to the service parser throws too.
        assertThrows<IllegalArgumentException> { parseCommand(URI("/unknown")) }
        assertThrows<IllegalArgumentException> { parseServiceCommand(URI("/openShift")) }
    }
}
