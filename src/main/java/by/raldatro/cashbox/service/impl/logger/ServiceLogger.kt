/*
 * Formats each call as one timestamped line with a one-letter level and the tag, followed by any
 * stack trace.
 */
package by.raldatro.cashbox.service.impl.logger

import by.raldatro.corelib.domain.utils.Logger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject

/**
 * Writes to System.out, which CashboxService redirects to log.txt
 */
class ServiceLogger @Inject constructor() : Logger {

    override fun info(tag: String, message: String?) = write("I", tag, message, null)

    override fun warn(tag: String, message: String?) = write("W", tag, message, null)

    override fun error(tag: String, message: String?) = write("E", tag, message, null)

    override fun error(tag: String, message: String?, throwable: Throwable) = write("E", tag, message, throwable)

    private fun write(level: String, tag: String, message: String?, throwable: Throwable?) {
        val out = System.out
        // Holding the PrintStream's lock keeps a line and its stack trace together, since other
        // println calls on System.out wait for that lock.
        synchronized(out) {
            // A new SimpleDateFormat is built per call because one instance must not be shared
            // between threads without locking.
            val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date())
            out.println("$time $level/$tag: $message")
            throwable?.printStackTrace(out)
            // Flushing makes each entry leave the buffer at once.
            out.flush()
        }
    }
}
