package by.peltelin.fiscal.cheque.rest.request;

/**
 * Adds no members; the class alone tells this document kind apart.
 */
public class CashDocDeposit extends BasicCashDoc {
}
