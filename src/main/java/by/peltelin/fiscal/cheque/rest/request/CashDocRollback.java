package by.peltelin.fiscal.cheque.rest.request;

/**
 * Adds nothing to BasicCashDoc; only the subtype itself differs.
 */
public class CashDocRollback extends BasicCashDoc {
}
