/*
 * Cheque kind that names one earlier cheque by number and reuses Sale.Totals, so it carries the
 * same four sums as a sale.
 */
package by.peltelin.softwarecashdesk.fiscaltoken.cheque;

import by.peltelin.softwarecashdesk.fiscaltoken.TokenException;
import by.peltelin.softwarecashdesk.fiscaltoken.UnpluggedTokenException;

import java.io.IOException;

public interface Rollback extends Cheque {

	public static class Item {

		private final long parentNumber;

		/**
		 * parentNumber is not checked; any long is stored.
		 */
		public Item(long parentNumber) {
			this.parentNumber = parentNumber;
		}

		public long getParentNumber() {
			return parentNumber;
		}
	}

	Item getItem();

	void setItem(Item item) throws IOException, UnpluggedTokenException, TokenException;

	Sale.Totals getTotals();

	void setTotals(Sale.Totals totals) throws IOException, UnpluggedTokenException, TokenException;

}
