/*
 * Lists token events alongside an optional send error message.
 */
package by.raldatro.corelib.cashbox.pojo.token

class TokenEventList(sendError: String?) : ArrayList<TokenEvent>() {

    /**
     * An empty string becomes null, so callers need only a null check.
     */
    val sendError = if (sendError.isNullOrEmpty()) null else sendError
}
