/*
 * Cheque kind for a sale built from line items, subtotals and payment totals. Item pairs an
 * ItemInfo (type, id, quantity) with a sum and a discount. SubTotals holds a sum and a discount,
 * and Totals splits a sum into cashless, cash and other parts. Each value class rejects null
 * BigDecimal and ItemInfo arguments in its constructor. The interface exposes getters plus addItem
 * and setters that declare the token exceptions, except setSubTotals, which omits TokenException.
 */
package by.peltelin.softwarecashdesk.fiscaltoken.cheque;

import by.peltelin.softwarecashdesk.fiscaltoken.TokenException;
import by.peltelin.softwarecashdesk.fiscaltoken.UnpluggedTokenException;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;

public interface Sale extends Cheque {

	public static class Item {

		private final ItemInfo info;
		private final BigDecimal sum;
		private final BigDecimal discount;

		/**
		 * Nulls are rejected in argument order. The numbers are not compared, so a discount larger
		 * than the sum is accepted, for example sum 5 with discount 7.
		 */
		public Item(ItemInfo info, BigDecimal sum, BigDecimal discount) {
			if (info == null)
				throw new IllegalArgumentException("info cannot be null");
			if (sum == null)
				throw new IllegalArgumentException("sum cannot be null");
			if (discount == null)
				throw new IllegalArgumentException("discount cannot be null");
			this.info = info;
			this.sum = sum;
			this.discount = discount;
		}

		public ItemInfo getInfo() {
			return info;
		}

		public BigDecimal getSum() {
			return sum;
		}

		public BigDecimal getDiscount() {
			return discount;
		}

		@Override
		public String toString() {
			// The constructor checks make every branch below true, so each field always prints, as
			// in ItemI [info=..., sum=2.50, discount=0.10]. ItemInfo declares no toString, so info
			// prints in Object's default class@hash form.
			StringBuilder builder = new StringBuilder();
			builder.append("ItemI [");
			if (info != null) {
				builder.append("info=");
				builder.append(info);
				builder.append(", ");
			}
			if (sum != null) {
				builder.append("sum=");
				builder.append(sum);
				builder.append(", ");
			}
			if (discount != null) {
				builder.append("discount=");
				builder.append(discount);
			}
			builder.append("]");
			return builder.toString();
		}
	}

	public static class ItemInfo {

		private final int type;
		private final long id;
		private final BigDecimal quantity;

		/**
		 * Only quantity is checked for null. type and id are primitives and accept any value,
		 * including zero or negative ones.
		 */
		public ItemInfo(int type, long id, BigDecimal quantity) {
			if (quantity == null)
				throw new IllegalArgumentException("quantity cannot be null");
			this.type = type;
			this.id = id;
			this.quantity = quantity;
		}

		public int getType() {
			return type;
		}

		public long getId() {
			return id;
		}

		public BigDecimal getQuantity() {
			return quantity;
		}
	}

	public static class SubTotals {

		private final BigDecimal sum;
		private final BigDecimal discount;

		/**
		 * Both values must be non-null, and they are not compared with the items' sums.
		 */
		public SubTotals(BigDecimal sum, BigDecimal discount) {
			if (sum == null) {
				throw new IllegalArgumentException("sum cannot be null");
			}
			if (discount == null) {
				throw new IllegalArgumentException("discount cannot be null");
			}
			this.sum = sum;
			this.discount = discount;
		}

		public BigDecimal getSum() {
			return sum;
		}

		public BigDecimal getDiscount() {
			return discount;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("SubTotals [");
			if (sum != null) {
				builder.append("sum=");
				builder.append(sum);
				builder.append(", ");
			}
			if (discount != null) {
				builder.append("discount=");
				builder.append(discount);
			}
			builder.append("]");
			return builder.toString();
		}
	}

	public static class Totals {

		private final BigDecimal sum;
		private final BigDecimal cashlessSum;
		private final BigDecimal cashSum;
		private final BigDecimal otherSum;

		/**
		 * Each of the four sums must be non-null. Nothing checks that cashlessSum, cashSum and
		 * otherSum add up to sum, so (10, 3, 3, 3) is accepted.
		 */
		public Totals(BigDecimal sum, BigDecimal cashlessSum, BigDecimal cashSum, BigDecimal otherSum) {
			if (sum == null)
				throw new IllegalArgumentException("sum cannot be null");
			if (cashlessSum == null)
				throw new IllegalArgumentException("cashlessSum cannot be null");
			if (cashSum == null)
				throw new IllegalArgumentException("cashSum cannot be null");
			if (otherSum == null)
				throw new IllegalArgumentException("otherSum cannot be null");
			this.sum = sum;
			this.cashlessSum = cashlessSum;
			this.cashSum = cashSum;
			this.otherSum = otherSum;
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

		public BigDecimal getOtherSum() {
			return otherSum;
		}

		@Override
		public String toString() {
			// With all fields non-null, the output looks like Totals [sum=10, cashlessSum=4,
			// cashSum=6, otherSum=0].
			StringBuilder builder = new StringBuilder();
			builder.append("Totals [");
			if (sum != null) {
				builder.append("sum=");
				builder.append(sum);
				builder.append(", ");
			}
			if (cashlessSum != null) {
				builder.append("cashlessSum=");
				builder.append(cashlessSum);
				builder.append(", ");
			}
			if (cashSum != null) {
				builder.append("cashSum=");
				builder.append(cashSum);
				builder.append(", ");
			}
			if (otherSum != null) {
				builder.append("otherSum=");
				builder.append(otherSum);
			}
			builder.append("]");
			return builder.toString();
		}
	}

	Totals getTotals();

	void setTotals(Totals totals) throws IOException, UnpluggedTokenException, TokenException;

	SubTotals getSubTotals();

	/**
	 * Unlike setTotals and addItem, this setter does not declare TokenException.
	 */
	void setSubTotals(SubTotals subTotals) throws IOException, UnpluggedTokenException;

	List<Item> getItems();

	/**
	 * Items are added one per call, and no setter replaces the whole list.
	 */
	void addItem(Item item) throws IOException, UnpluggedTokenException, TokenException;

}
