/*
 * A stored token document: identifier, content, signature and counter.
 */
package by.peltelin.fiscal.hidapi.token;

public interface ITokenDocument {
    byte[] getId();

    byte[] getDocument();

    byte[] getSign();

    long getCounter();
}
