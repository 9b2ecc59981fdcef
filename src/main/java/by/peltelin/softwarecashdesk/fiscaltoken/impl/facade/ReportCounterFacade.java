/*
 * Holds one set of report counters as unchanging values behind the ReportCounter interface. Every
 * field is final and set once by the constructor, and each getter returns its field unchanged.
 * Apart from the currency, the fields come in count and sum pairs for each operation kind, and the
 * sale kind carries two extra sums.
 */
package by.peltelin.softwarecashdesk.fiscaltoken.impl.facade;

import by.peltelin.softwarecashdesk.fiscaltoken.cheque.ReportCounter;

import java.math.BigDecimal;

public final class ReportCounterFacade implements ReportCounter {

    /**
     * Currency the counters belong to, kept as given with no check.
     */
    private final String currency;
    private final long saleCount;
    private final BigDecimal saleSum;
    /**
     * The two extra sale sums are stored independently, and nothing here relates them to saleSum.
     */
    private final BigDecimal saleCashlessSum;
    private final BigDecimal saleCashSum;
    /**
     * Count and sum pairs follow for money back, deposit, withdraw, cancel, rollback and
     * correction, in the same order the constructor takes them.
     */
    private final long moneyBackCount;
    private final BigDecimal moneyBackSum;
    private final long depositCount;
    private final BigDecimal depositSum;
    private final long withdrawCount;
    private final BigDecimal withdrawSum;
    private final long cancelCount;
    private final BigDecimal cancelSum;
    private final long rollbackCount;
    private final BigDecimal rollbackSum;
    private final long correctionCount;
    private final BigDecimal correctionSum;

    /**
     * Takes seventeen positional arguments in field order, and many of them share a type. Passing
     * two counts or two sums in swapped order still compiles and mislabels the report. Null sums
     * are accepted and returned as null.
     */
    public ReportCounterFacade(String currency, long saleCount, BigDecimal saleSum, BigDecimal saleCashlessSum, BigDecimal saleCashSum, long moneyBackCount, BigDecimal moneyBackSum, long depositCount, BigDecimal depositSum, long withdrawCount, BigDecimal withdrawSum, long cancelCount, BigDecimal cancelSum, long rollbackCount, BigDecimal rollbackSum, long correctionCount, BigDecimal correctionSum) {
        this.currency = currency;
        this.saleCount = saleCount;
        this.saleSum = saleSum;
        this.saleCashlessSum = saleCashlessSum;
        this.saleCashSum = saleCashSum;
        this.moneyBackCount = moneyBackCount;
        this.moneyBackSum = moneyBackSum;
        this.depositCount = depositCount;
        this.depositSum = depositSum;
        this.withdrawCount = withdrawCount;
        this.withdrawSum = withdrawSum;
        this.cancelCount = cancelCount;
        this.cancelSum = cancelSum;
        this.rollbackCount = rollbackCount;
        this.rollbackSum = rollbackSum;
        this.correctionCount = correctionCount;
        this.correctionSum = correctionSum;
    }

    @Override
    public String getCurrency() {
        return currency;
    }

    @Override
    public long getSaleCount() {
        return saleCount;
    }

    @Override
    public BigDecimal getSaleSum() {
        return saleSum;
    }

    @Override
    public BigDecimal getSaleCashlessSum() {
        return saleCashlessSum;
    }

    @Override
    public BigDecimal getSaleCashSum() {
        return saleCashSum;
    }

    @Override
    public long getMoneyBackCount() {
        return moneyBackCount;
    }

    @Override
    public BigDecimal getMoneyBackSum() {
        return moneyBackSum;
    }

    @Override
    public long getDepositCount() {
        return depositCount;
    }

    @Override
    public BigDecimal getDepositSum() {
        return depositSum;
    }

    @Override
    public long getWithdrawCount() {
        return withdrawCount;
    }

    @Override
    public BigDecimal getWithdrawSum() {
        return withdrawSum;
    }

    @Override
    public long getCancelCount() {
        return cancelCount;
    }

    @Override
    public BigDecimal getCancelSum() {
        return cancelSum;
    }

    @Override
    public long getRollbackCount() {
        return rollbackCount;
    }

    @Override
    public BigDecimal getRollbackSum() {
        return rollbackSum;
    }

    @Override
    public long getCorrectionCount() {
        return correctionCount;
    }

    @Override
    public BigDecimal getCorrectionSum() {
        return correctionSum;
    }
}
