/*
 * Cheque kind with one item and a three-part total. Its Item reuses Sale.ItemInfo but carries no
 * sum or discount. Its Totals splits the sum into cashless and cash parts, without the otherSum
 * that Sale.Totals has.
 */
package by.peltelin.softwarecashdesk.fiscaltoken.cheque;

import by.peltelin.softwarecashdesk.fiscaltoken.TokenException;
import by.peltelin.softwarecashdesk.fiscaltoken.UnpluggedTokenException;

import java.io.IOException;
import java.math.BigDecimal;

public interface MoneyBack extends Cheque {

	public static class Item {

		private final Sale.ItemInfo info;

		/**
		 * A null info is rejected. The type, id and quantity inside it are not rechecked here.
		 */
		public Item(Sale.ItemInfo info) {
			if (info == null)
				throw new IllegalArgumentException("info cannot be null");
			this.info = info;
		}

		public Sale.ItemInfo getInfo() {
			return info;
		}
	}

	public static class Totals {

		private final BigDecimal sum;
		private final BigDecimal cashlessSum;
		private final BigDecimal cashSum;

		/**
		 * Each argument is checked for null in turn, so the first null decides the message.
		 * Nothing checks that cashlessSum plus cashSum equals sum, so 10, 4 and 5 are accepted.
		 */
		public Totals(BigDecimal sum, BigDecimal cashlessSum, BigDecimal cashSum) {
			if (sum == null)
				throw new IllegalArgumentException("sum cannot be null");
			if (cashlessSum == null)
				throw new IllegalArgumentException("cashlessSum cannot be null");
			if (cashSum == null)
				throw new IllegalArgumentException("cashSum cannot be null");
			this.sum = sum;
			this.cashlessSum = cashlessSum;
			this.cashSum = cashSum;
		}

		public BigDecimal getSum() {
			return sum;
		}

		public BigDecimal getCashlessSum() {
			return cashlessSum;
		}

		public BigDecimal getCashSum() {
			return cashSum;
		}
	}

	Item getItem();

	void setItem(Item item) throws IOException, UnpluggedTokenException, TokenException;

	Totals getTotals();

	void setTotals(Totals totals) throws IOException, UnpluggedTokenException, TokenException;

}
