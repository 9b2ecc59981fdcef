package by.peltelin.fiscal.cheque.rest.request;

/**
 * No members beyond BasicCashDoc; only the class marks this kind.
 */
public class CashDocSale extends BasicCashDoc {
}
