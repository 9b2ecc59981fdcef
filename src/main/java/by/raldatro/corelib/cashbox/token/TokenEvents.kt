/*
 * Groups stateless singleton event markers that carry no data, so receivers tell events apart only
 * by type.
 */
package by.raldatro.corelib.cashbox.token

/**
 * Внутренние события, объекты.
 */
class TokenEvents {

    object TokenShiftExpiredEvent

    object TokenDateNotSynchronizedEvent

    object TokenServiceDisconnectedEvent

    object TokenExpiredEvent

    object NeedSendChequesEvent

    object NotEnoughMemoryEvent
}
