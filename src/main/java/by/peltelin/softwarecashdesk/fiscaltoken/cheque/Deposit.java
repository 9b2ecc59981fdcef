/*
 * Cheque kind whose only figure is a single sum in Totals. setTotals declares IOException,
 * UnpluggedTokenException and TokenException.
 */
package by.peltelin.softwarecashdesk.fiscaltoken.cheque;

import by.peltelin.softwarecashdesk.fiscaltoken.TokenException;
import by.peltelin.softwarecashdesk.fiscaltoken.UnpluggedTokenException;

import java.io.IOException;
import java.math.BigDecimal;

public interface Deposit extends Cheque {

	public static class Totals {

		private final BigDecimal sum;

		/**
		 * Zero, negative or any-scale sums pass; only null throws.
		 */
		public Totals(BigDecimal sum) {
			if (sum == null)
				throw new IllegalArgumentException("sum cannot be null");
			this.sum = sum;
		}

		public BigDecimal getSum() {
			return sum;
		}
	}

	Totals getTotals();

	void setTotals(Totals totals) throws IOException, UnpluggedTokenException, TokenException;

}
