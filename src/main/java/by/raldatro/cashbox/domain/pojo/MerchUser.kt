/*
 * Carries one merchant user's account record as an immutable value whose equality compares every
 * field.
 */
package by.raldatro.cashbox.domain.pojo

/**
 * Nullable properties such as dateClose and merchantId may be absent, while the rest are required.
 */
data class MerchUser(
    val merchUserId: Int,
    val userName: String,
    val surname: String,
    val patronymic: String?,
    val phoneMobile: String?,
    val status: Int,
    val statusName: String?,
    val dateOpen: Long,
    val dateClose: Long?,
    val login: String,
    val merchantId: Long?,
    val merchantName: String?,
    val merchantNameShort: String?,
    val identKind: Int?,
    val personalNumber: String?,
    val email: String?,
    val distrId: Int
)
