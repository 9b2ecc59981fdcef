package by.peltelin.fiscal.cheque.rest.request;

/**
 * Adds no members; the class alone sets this kind apart.
 */
public class CashDocWithdraw extends BasicCashDoc {
}
