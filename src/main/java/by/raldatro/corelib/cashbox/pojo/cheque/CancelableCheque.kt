/*
 * Extends Cheque with a canceled flag, forwarding header and id.
 */
package by.raldatro.corelib.cashbox.pojo.cheque

abstract class CancelableCheque(
        val canceled: Boolean,
        header: Cheque.Header,
        id: String?
) : Cheque(header, id)
