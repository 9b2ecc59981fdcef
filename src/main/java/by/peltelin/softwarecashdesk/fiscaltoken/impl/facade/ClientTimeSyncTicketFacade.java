/*
 * Pairs a caller-supplied acceptance flag with a TimeSyncResponse. The flag is exposed through
 * TimeSyncTicket, and the raw response through getPayload for code that needs its details.
 */
package by.peltelin.softwarecashdesk.fiscaltoken.impl.facade;

import by.peltelin.fiscal.cheque.rest.request.time.TimeSyncResponse;
import by.peltelin.softwarecashdesk.fiscaltoken.time.TimeSyncTicket;

public final class ClientTimeSyncTicketFacade implements TimeSyncTicket {

    private final boolean accepted;
    private final TimeSyncResponse payload;

    public ClientTimeSyncTicketFacade(boolean accepted, TimeSyncResponse payload) {
        this.accepted = accepted;
        this.payload = payload;
    }

    @Override
    public boolean isAccepted() {
        return accepted;
    }

    public TimeSyncResponse getPayload() {
        return payload;
    }
}
