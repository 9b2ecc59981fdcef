/*
 * Gives access to documents stored on the token: enumerate them, fetch up to a given count, count
 * them, and remove one by presenting an ITokenDocumentTicket.
 */
package by.peltelin.fiscal.hidapi.token;

import by.peltelin.fiscal.hidapi.shared.DeviceNotConnectedException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.List;

public interface IHidFiscalTokenQueue {
    Enumeration<ITokenDocument> getDocuments() throws IOException, FiscalTokenException, DeviceNotConnectedException;

    List<ITokenDocument> getDocuments(int maxCount) throws IOException, FiscalTokenException, DeviceNotConnectedException;

    int getDocumentsCount() throws IOException, FiscalTokenException, DeviceNotConnectedException;

    void remove(ITokenDocumentTicket ticket) throws IOException, FiscalTokenException, DeviceNotConnectedException;
}
