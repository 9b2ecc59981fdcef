/*
 * Signature kinds with their wire text. Jackson writes toValue and reads through forValue.
 */
package by.peltelin.fiscal.cheque.rest.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum SignatureType {
    Cms("cms");

    private final String value;

    SignatureType(String value) {
        this.value = value;
    }

    @JsonValue
    public String toValue() {
        return value;
    }

    @JsonCreator
    public static SignatureType forValue(String value) {
        for (SignatureType type : values()) {
            // Case-insensitive, so "CMS" and "cms" both give Cms. Any other text, null included,
            // ends in IllegalArgumentException.
            if (type.value.equalsIgnoreCase(value)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown signature type " + value);
    }
}
