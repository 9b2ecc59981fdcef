/*
 * Stores header pairs flattened into one list, with each name at an even index and its value at
 * the next odd index. The Builder appends pairs, and build copies the list, so later add calls
 * leave a built instance unchanged.
 */
package by.peltelin.softwarecashdesk.fiscalserver.http;

import java.util.ArrayList;
import java.util.List;

/**
 * HTTP headers in the order received; names are compared ignoring case.
 */
public final class HttpHeaders {
    private final List<String> namesAndValues;

    private HttpHeaders(List<String> namesAndValues) {
        this.namesAndValues = namesAndValues;
    }

    public int size() {
        return namesAndValues.size() / 2;
    }

    public String name(int index) {
        return namesAndValues.get(index * 2);
    }

    public String value(int index) {
        return namesAndValues.get(index * 2 + 1);
    }

    /** The last value of the header, or null. */
    public String get(String name) {
        // Walking backwards returns the last match first. With "Accept: a" added before "accept:
        // b", get("ACCEPT") yields "b".
        for (int i = size() - 1; i >= 0; i--) {
            if (name(i).equalsIgnoreCase(name)) {
                return value(i);
            }
        }
        return null;
    }

    public static final class Builder {
        private final List<String> namesAndValues = new ArrayList<>();

        public Builder add(String name, String value) {
            namesAndValues.add(name);
            namesAndValues.add(value);
            return this;
        }

        public HttpHeaders build() {
            return new HttpHeaders(new ArrayList<>(namesAndValues));
        }
    }
}
