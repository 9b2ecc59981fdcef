/*
 * Checked exception carrying the rejected type string. It passes no message to Exception, so
 * getMessage returns null.
 */
package by.peltelin.softwarecashdesk.fiscaltoken;

public class UnsupportedTokenTypeException extends Exception {

    private String type;

    public UnsupportedTokenTypeException(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
