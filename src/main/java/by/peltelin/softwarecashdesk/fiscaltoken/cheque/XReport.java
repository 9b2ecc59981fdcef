/*
 * Contract for the report returned by getXReport: register id, unp, shift open date, number, first
 * and last sale numbers, sale count and per-currency counters.
 */
package by.peltelin.softwarecashdesk.fiscaltoken.cheque;

import java.util.Date;
import java.util.List;

public interface XReport {

	long getCashRegisterId();

	long getUnp();

	Date getShiftOpenDate();

	long getNumber();

	long getLastSaleNumber();

	long getFirstSaleNumber();

	long getSalesCount();

	List<ReportCounter> getCounters();
}
