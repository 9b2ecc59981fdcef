/*
 * Bundles raw byte arrays for unp, a cash register id and a date with a list of BinaryCurrencyRate
 * entries. The list is stored and returned as the same reference, so later changes the caller
 * makes to it show through getRates.
 */
package by.peltelin.fiscal.hidapi.token.param;

import java.util.List;

public class OpenShiftParam {
    private final byte[] unp;
    private final byte[] cashRegisterId;
    private final byte[] date;
    private final List<BinaryCurrencyRate> rates;

    public OpenShiftParam(byte[] unp, byte[] cashRegisterId, byte[] date, List<BinaryCurrencyRate> rates) {
        this.unp = unp;
        this.cashRegisterId = cashRegisterId;
        this.date = date;
        this.rates = rates;
    }

    public byte[] getUnp() {
        return unp;
    }

    public byte[] getCashRegisterId() {
        return cashRegisterId;
    }

    public byte[] getDate() {
        return date;
    }

    public List<BinaryCurrencyRate> getRates() {
        return rates;
    }
}
