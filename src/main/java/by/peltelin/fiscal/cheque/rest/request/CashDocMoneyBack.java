package by.peltelin.fiscal.cheque.rest.request;

/**
 * Adds no members to BasicCashDoc; only its class distinguishes it.
 */
public class CashDocMoneyBack extends BasicCashDoc {
}
