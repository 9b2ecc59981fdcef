package by.peltelin.fiscal.cheque.rest.request;

/**
 * Adds nothing to BasicCashDoc; only the class differs here.
 */
public class CashDocZReport extends BasicCashDoc {
}
