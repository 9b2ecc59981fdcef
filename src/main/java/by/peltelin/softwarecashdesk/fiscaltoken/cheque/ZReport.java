/*
 * Contract for the report returned by closeShift. It has the same getters as XReport, plus an id
 * and a report date.
 */
package by.peltelin.softwarecashdesk.fiscaltoken.cheque;

import java.util.Date;
import java.util.List;

public interface ZReport {

	String getId();

	long getCashRegisterId();

	long getUnp();

	Date getShiftOpenDate();

	Date getDate();

	long getNumber();

	long getLastSaleNumber();

	long getFirstSaleNumber();

	long getSalesCount();

	List<ReportCounter> getCounters();
}
