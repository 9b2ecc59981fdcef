/*
 * Sorts cheques newest first by their dates.
 */
package by.raldatro.cashbox.service.impl.database

import by.raldatro.corelib.cashbox.pojo.cheque.ChequeEntity

class ChequeDateDescendingComparator<T> : Comparator<T> {
    /**
     * Both arguments are cast to ChequeEntity, so other element types throw ClassCastException.
     */
    override fun compare(a: T, b: T): Int = compareValues((b as ChequeEntity).date, (a as ChequeEntity).date)
}
