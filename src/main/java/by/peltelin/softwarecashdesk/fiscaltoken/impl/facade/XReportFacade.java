/*
 * Holds X report data behind the XReport interface. The fields are set once in the constructor and
 * only read afterwards, since no setters exist. The counters list is stored and returned as the
 * same reference, so changes the caller makes to it show through.
 */
package by.peltelin.softwarecashdesk.fiscaltoken.impl.facade;

import by.peltelin.softwarecashdesk.fiscaltoken.cheque.ReportCounter;
import by.peltelin.softwarecashdesk.fiscaltoken.cheque.XReport;

import java.util.Date;
import java.util.List;

public final class XReportFacade implements XReport {

    private long cashRegisterId;
    private long unp;
    private Date shiftOpenDate;
    private long number;
    private long salesCount;
    private long firstSaleNumber;
    private long lastSaleNumber;
    private List<ReportCounter> counters;

    /**
     * firstSaleNumber comes before lastSaleNumber here, the reverse of the getter order. Most
     * parameters are long, so a swapped pair still compiles.
     */
    public XReportFacade(long cashRegisterId, long unp, Date shiftOpenDate, long number, long salesCount, long firstSaleNumber, long lastSaleNumber, List<ReportCounter> counters) {
        this.cashRegisterId = cashRegisterId;
        this.unp = unp;
        this.shiftOpenDate = shiftOpenDate;
        this.number = number;
        this.salesCount = salesCount;
        this.firstSaleNumber = firstSaleNumber;
        this.lastSaleNumber = lastSaleNumber;
        this.counters = counters;
    }

    @Override
    public long getCashRegisterId() {
        return cashRegisterId;
    }

    @Override
    public long getUnp() {
        return unp;
    }

    @Override
    public Date getShiftOpenDate() {
        return shiftOpenDate;
    }

    @Override
    public long getNumber() {
        return number;
    }

    @Override
    public long getLastSaleNumber() {
        return lastSaleNumber;
    }

    @Override
    public long getFirstSaleNumber() {
        return firstSaleNumber;
    }

    @Override
    public long getSalesCount() {
        return salesCount;
    }

    @Override
    public List<ReportCounter> getCounters() {
        return counters;
    }
}
