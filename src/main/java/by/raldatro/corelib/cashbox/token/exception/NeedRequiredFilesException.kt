/*
 * Unchecked exception; catchers read the updateOnly flag set at construction.
 */
package by.raldatro.corelib.cashbox.token.exception

class NeedRequiredFilesException(val updateOnly: Boolean) : RuntimeException()
