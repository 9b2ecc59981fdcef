/*
 * Adapts a REST Ticket to the FiscalDocumentTicket view, with acceptance decided by the caller
 * rather than read from the ticket.
 */
package by.peltelin.softwarecashdesk.fiscaltoken.impl.facade;

import by.peltelin.fiscal.cheque.rest.response.Ticket;
import by.peltelin.softwarecashdesk.fiscaltoken.FiscalDocumentTicket;

public final class ClientTicketFacade implements FiscalDocumentTicket {

    private final boolean accept;
    private final Ticket ticket;

    public ClientTicketFacade(boolean accept, Ticket ticket) {
        this.accept = accept;
        this.ticket = ticket;
    }

    @Override
    public boolean isAccepted() {
        return accept;
    }

    @Override
    public int getErrorCode() {
        // When accepted, 0 here and null for the message are returned without reading the ticket.
        return accept ? 0 : ticket.getStatusCode();
    }

    @Override
    public String getErrorMessage() {
        return accept ? null : ticket.getStatus();
    }

    public Ticket getTicket() {
        return ticket;
    }
}
