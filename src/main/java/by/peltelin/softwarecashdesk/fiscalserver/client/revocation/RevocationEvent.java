/*
 * Base event recording the object that raised it; source is transient, so Java serialization drops
 * it.
 */
package by.peltelin.softwarecashdesk.fiscalserver.client.revocation;

public class RevocationEvent {
    protected transient Object source;

    public RevocationEvent( Object source ) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }
}
