/*
 * Declares the single publish entry point for sending any event.
 */
package by.raldatro.corelib.domain.bus

interface Publisher {
    fun publish(event: Any)
}
