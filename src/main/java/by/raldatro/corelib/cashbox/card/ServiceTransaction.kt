package by.raldatro.corelib.cashbox.card

sealed class ServiceTransaction
