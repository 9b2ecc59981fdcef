/*
 * Carries a token's organization name, unp, registration number and address, taken from an
 * Information.
 */
package by.raldatro.corelib.cashbox.pojo.token

data class TokenRegistrationInfo(
    val organizationName: String,
    val unp: String,
    val regNumber: String,
    val address: String
) {
    /**
     * Passes the four Information fields to the primary constructor, in order.
     */
    constructor(information: Information) : this(
        information.organizationName,
        information.unp,
        information.regNumber,
        information.address
    )
}
