package by.peltelin.crypto.conscrypt.atcertsotre.avstore;

import java.util.HashMap;
import java.util.Map;

/**
 * ROW of an AvStore XML data packet: its attributes by name.
 */
public class Row {
    private final Map<String, String> attributes = new HashMap<String, String>();

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public String getAttribute(String name) {
        return attributes.get(name);
    }
}
