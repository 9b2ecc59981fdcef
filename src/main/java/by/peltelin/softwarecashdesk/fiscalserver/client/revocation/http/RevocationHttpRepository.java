/*
 * Contract for fetching a CRL from a URL as a raw HttpResponse, with I/O failures raised as
 * IOException.
 */
package by.peltelin.softwarecashdesk.fiscalserver.client.revocation.http;

import by.peltelin.softwarecashdesk.fiscalserver.http.HttpResponse;

import java.io.IOException;

public interface RevocationHttpRepository {

    HttpResponse loadCrl(String url) throws IOException;

}
