/*
 * Declares a tagged logging sink with info, warn and error levels; every message may be null.
 */
package by.raldatro.corelib.domain.utils

interface Logger {
	fun info(tag: String, message: String?)
	fun warn(tag: String, message: String?)
	fun error(tag: String, message: String?)
	fun error(tag: String, message: String?, throwable: Throwable)
}
