/*
 * Holds a currency rate as four raw byte arrays (currency, unscaled value, scale and units). The
 * constructor stores them unchecked and each getter returns the same array reference.
 */
package by.peltelin.fiscal.hidapi.token.param;

public class BinaryCurrencyRate {
    private final byte[] currency;
    private final byte[] unscaledValue;
    private final byte[] scale;
    private final byte[] units;

    public BinaryCurrencyRate(byte[] currency, byte[] unscaledValue, byte[] scale, byte[] units) {
        this.currency = currency;
        this.unscaledValue = unscaledValue;
        this.scale = scale;
        this.units = units;
    }

    public byte[] getCurrency() {
        return currency;
    }

    public byte[] getUnscaledValue() {
        return unscaledValue;
    }

    public byte[] getScale() {
        return scale;
    }

    public byte[] getUnits() {
        return units;
    }
}
