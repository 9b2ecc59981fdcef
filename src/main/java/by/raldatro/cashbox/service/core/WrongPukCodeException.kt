package by.raldatro.cashbox.service.core

/**
 * Dedicate exception when need to reset attempt of wrong pin code
 */
class WrongPukCodeException : RuntimeException()
