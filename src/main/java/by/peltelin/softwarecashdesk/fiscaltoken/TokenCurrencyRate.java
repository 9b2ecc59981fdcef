/*
 * Value object for one currency rate, held as whole numbers: a currency code, an unscaled value, a
 * scale and a units count. It is validated once and then read through getters.
 */
package by.peltelin.softwarecashdesk.fiscaltoken;

public class TokenCurrencyRate {

    private final String currency;
    private final long unscaledValue;
    private final long units;
    private final long scale;

    /**
     * The argument order is currency, unscaledValue, scale, units, which differs from the field
     * order, so callers pass scale before units. currency must be non-null and the three numbers
     * non-negative, though zero passes each check. For example, ("EUR", 34512, 4, 1) is accepted,
     * while units of -1 throws IllegalArgumentException.
     */
    public TokenCurrencyRate(String currency, long unscaledValue, long scale, long units) {
        if (currency == null) {
            throw new IllegalArgumentException("rate currency can't be null");
        }

        if (unscaledValue < 0) {
            throw new IllegalArgumentException("rate unscaledValue should be positive");
        }

        if (scale < 0) {
            throw new IllegalArgumentException("rate scale should be positive");
        }

        if (units < 0) {
            throw new IllegalArgumentException("rate units should be positive");
        }

        this.currency = currency;
        this.unscaledValue = unscaledValue;
        this.scale = scale;
        this.units = units;
    }

    public String getCurrency() {
        return currency;
    }

    public long getUnscaledValue() {
        return unscaledValue;
    }

    public long getScale() {
        return scale;
    }

    public long getUnits() {
        return units;
    }

    @Override
    public String toString() {
        // Produces, for example, TokenCurrencyRate{currency='EUR', unscaledValue=34512, scale=4,
        // units=1}.
        return "TokenCurrencyRate{" +
                "currency='" + currency + '\'' +
                ", unscaledValue=" + unscaledValue +
                ", scale=" + scale +
                ", units=" + units +
                '}';
    }
}
