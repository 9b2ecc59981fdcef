/*
 * Base contract for every cheque kind. Each one exposes a Header holding the cashier id, cheque
 * number, date and currency, fixed at construction.
 */
package by.peltelin.softwarecashdesk.fiscaltoken.cheque;

import java.util.Date;

public interface Cheque {

	public static class Header {

		private final String cashierId;
		private final long number;
		private final Date date;
		private final String currency;

		/**
		 * cashierId, date and currency must be non-null or IllegalArgumentException is thrown.
		 * number is not checked, so zero or negative values pass.
		 */
		public Header(String cashierId, long number, Date date, String currency) {
			if (cashierId == null)
				throw new IllegalArgumentException("cashierId cannot be null");
			if (date == null)
				throw new IllegalArgumentException("date cannot be null");
			if (currency == null)
				throw new IllegalArgumentException("currency cannot be null");
			this.cashierId = cashierId;
			this.number = number;
			this.date = date;
			this.currency = currency;
		}

		public String getCashierId() {
			return cashierId;
		}

		public long getNumber() {
			return number;
		}

		public Date getDate() {
			return date;
		}

		public String getCurrency() {
			return currency;
		}
	}

	Header getHeader();

}
