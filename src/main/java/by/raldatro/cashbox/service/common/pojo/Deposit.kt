/*
 * A Cheque with one BigDecimal sum, whose header is also passed to the base constructor.
 */
package by.raldatro.cashbox.service.common.pojo

import java.math.BigDecimal

data class Deposit(override val header: Cheque.Header,
                   val sum: BigDecimal) : Cheque(header)
