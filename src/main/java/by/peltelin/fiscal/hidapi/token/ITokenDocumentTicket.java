/*
 * Removal ticket: request bytes plus their signature.
 */
package by.peltelin.fiscal.hidapi.token;

public interface ITokenDocumentTicket {
    byte[] getRequest();

    byte[] getSign();
}
