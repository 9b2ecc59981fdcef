/*
 * Abstract base holding a Header, which is a plain class compared by reference and whose extras
 * may be null.
 */
package by.raldatro.cashbox.service.common.pojo

import java.util.Date

abstract class Cheque(open val header: Header) {

    class Header(val cashierId: String,
                 val number: Long,
                 val date: Date,
                 val currency: String,
                 val extras: String?)

}
