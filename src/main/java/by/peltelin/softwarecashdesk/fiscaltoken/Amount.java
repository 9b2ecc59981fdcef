/*
 * Immutable pair of a BigDecimal value and a currency string. Neither is checked for null, and the
 * BigDecimal keeps the scale it was given.
 */
package by.peltelin.softwarecashdesk.fiscaltoken;

import java.math.BigDecimal;

/**
 * Сумма в валюте.
 */
public class Amount {

    private final BigDecimal value;
    private final String currency;

    public Amount(BigDecimal value, String currency) {
        this.value = value;
        this.currency = currency;
    }

    public BigDecimal getValue() {
        return value;
    }

    public String getCurrency() {
        return currency;
    }
}
