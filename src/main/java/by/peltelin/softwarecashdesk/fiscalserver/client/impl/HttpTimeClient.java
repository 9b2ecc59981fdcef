/*
 * Sends a time synchronization request to the fiscal server over HTTP and turns the reply into a
 * ticket. The public execute unwraps the request payload from its facade, marshals it and posts it
 * through the repository. It then picks one of three outcomes by HTTP code: 401 gives an
 * unsuccessful ticket with no payload, any other non-200 code throws, and 200 is unmarshalled into
 * a ticket whose success flag comes from the payload's status code.
 */
package by.peltelin.softwarecashdesk.fiscalserver.client.impl;

import by.peltelin.fiscal.cheque.rest.request.time.TimeSyncRequest;
import by.peltelin.fiscal.cheque.rest.request.time.TimeSyncResponse;
import by.peltelin.softwarecashdesk.fiscalserver.client.http.HttpRepository;
import by.peltelin.softwarecashdesk.fiscalserver.client.http.ObjectMarshaller;
import by.peltelin.softwarecashdesk.fiscalserver.http.HttpResponse;
import by.peltelin.softwarecashdesk.fiscaltoken.impl.facade.ClientTimeSyncTicketFacade;
import by.peltelin.softwarecashdesk.fiscaltoken.impl.facade.TokenTimeSyncFacade;
import by.peltelin.softwarecashdesk.fiscaltoken.time.TimeSync;
import by.peltelin.softwarecashdesk.fiscaltoken.time.TimeSyncTicket;

import java.io.IOException;

/**
 * Time synchronization client over HTTP.
 */
class HttpTimeClient {
    /**
     * Status code inside the unmarshalled response that marks a successful sync; any other value
     * still yields a ticket, but flagged unsuccessful.
     */
    private static final int SUCCESS = 0x9000;
    private static final int REJECTED_BY_HTTP_CODE = 401;

    private final HttpRepository repository;
    private final ObjectMarshaller marshaller;

    public HttpTimeClient(HttpRepository repository, ObjectMarshaller marshaller) {
        this.repository = repository;
        this.marshaller = marshaller;
    }

    public TimeSyncTicket execute(TimeSync timeSync) throws IOException {
        // Only a TokenTimeSyncFacade is accepted; any other TimeSync implementation fails here
        // with ClassCastException.
        return execute(((TokenTimeSyncFacade) timeSync).getPayload());
    }

    private TimeSyncTicket execute(TimeSyncRequest timeSyncRequest) throws IOException {
        HttpResponse response = repository.synchronizeTime(marshaller.marshall(timeSyncRequest));
        // Checked before checkSucceeded so that a 401 returns a false ticket instead of an
        // IOException.
        if (response.getCode() == REJECTED_BY_HTTP_CODE) {
            return new ClientTimeSyncTicketFacade(false, null);
        }
        checkSucceeded(response);
        TimeSyncResponse payload = parseResponse(response.getBody());
        return new ClientTimeSyncTicketFacade(payload.getStatusCode() == SUCCESS, payload);
    }

    private void checkSucceeded(HttpResponse response) throws IOException {
        int code = response.getCode();
        if (code != /*200 OK*/200) {
            throw new IOException("Unexpected response [" + code + "]" +
                (response.getMessage() != null ? " " + response.getMessage() : ""));
        }

    }

    private TimeSyncResponse parseResponse(byte[] body) throws IOException {
        try {
            return marshaller.unmarshall(TimeSyncResponse.class, body);
        } catch (IOException e) {
            throw new IOException("Can't parse received ticket", e);
        }
    }
}
