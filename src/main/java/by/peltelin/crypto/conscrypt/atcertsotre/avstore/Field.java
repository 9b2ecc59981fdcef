/*
 * Holds the attributes of one FIELD element as raw strings. Values can be set here, but this class
 * offers no getter to read them back.
 */
package by.peltelin.crypto.conscrypt.atcertsotre.avstore;

/**
 * FIELD of the METADATA of an AvStore XML data packet.
 */
public class Field {
    private String attrname;
    private String fieldtype;
    private String subtype;
    /**
     * Width is kept as text and is not parsed to a number.
     */
    private String width;

    public void setAttrname(String attrname) {
        this.attrname = attrname;
    }

    public void setFieldtype(String fieldtype) {
        this.fieldtype = fieldtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public void setWidth(String width) {
        this.width = width;
    }
}
