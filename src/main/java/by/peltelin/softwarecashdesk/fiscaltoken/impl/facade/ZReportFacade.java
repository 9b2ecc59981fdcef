/*
 * Holds Z report data behind the ZReport interface, adding an id and a report date to the fields
 * an X report carries. Values are set once by the constructor and only read afterwards, and the
 * counters list reference is returned exactly as it was passed in.
 */
package by.peltelin.softwarecashdesk.fiscaltoken.impl.facade;

import by.peltelin.softwarecashdesk.fiscaltoken.cheque.ReportCounter;
import by.peltelin.softwarecashdesk.fiscaltoken.cheque.ZReport;

import java.util.Date;
import java.util.List;

public final class ZReportFacade implements ZReport {

    /**
     * Only id is declared final, but no other field is reassigned after construction either.
     */
    private final String id;
    private long cashRegisterId;
    private long unp;
    private Date shiftOpenDate;
    private Date date;
    private long number;
    private long salesCount;
    private long firstSaleNumber;
    private long lastSaleNumber;
    private List<ReportCounter> counters;

    /**
     * shiftOpenDate precedes date and both are Date, while most other parameters are long, so a
     * swapped pair compiles unnoticed. firstSaleNumber comes before lastSaleNumber.
     */
    public ZReportFacade(String id, long cashRegisterId, long unp, Date shiftOpenDate, Date date, long number, long salesCount, long firstSaleNumber, long lastSaleNumber, List<ReportCounter> counters) {
        this.id = id;
        this.cashRegisterId = cashRegisterId;
        this.unp = unp;
        this.shiftOpenDate = shiftOpenDate;
        this.date = date;
        this.number = number;
        this.salesCount = salesCount;
        this.firstSaleNumber = firstSaleNumber;
        this.lastSaleNumber = lastSaleNumber;
        this.counters = counters;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Date getDate() {
        return date;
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
