/*
 * Talks to the fiscal server through an HttpRepository, using an ObjectMarshaller for request and
 * response bodies. A document submission returns a ticket either directly in the response body or
 * through a Location header that is then polled. Polling is bounded by attemptsToGetTicket, with a
 * getTicketTimeout wait before each request. Device events are mapped to CashDeskEvent, with the
 * signature copied when present. Time synchronisation is handed to HttpTimeClient, and raw
 * requests go straight to the repository.
 */
package by.peltelin.softwarecashdesk.fiscalserver.client.impl;

import by.peltelin.fiscal.cheque.rest.event.request.CashDeskEvent;
import by.peltelin.fiscal.cheque.rest.request.CashDoc;
import by.peltelin.fiscal.cheque.rest.request.Signature;
import by.peltelin.fiscal.cheque.rest.request.SignatureType;
import by.peltelin.fiscal.cheque.rest.response.Ticket;
import by.peltelin.softwarecashdesk.event.DeviceEvent;
import by.peltelin.softwarecashdesk.event.SignedEvent;
import by.peltelin.softwarecashdesk.fiscalserver.client.FiscalClient;
import by.peltelin.softwarecashdesk.fiscalserver.client.http.HttpRepository;
import by.peltelin.softwarecashdesk.fiscalserver.client.http.ObjectMarshaller;
import by.peltelin.softwarecashdesk.fiscalserver.http.HttpRequest;
import by.peltelin.softwarecashdesk.fiscalserver.http.HttpResponse;
import by.peltelin.softwarecashdesk.fiscaltoken.FiscalDocument;
import by.peltelin.softwarecashdesk.fiscaltoken.FiscalDocumentTicket;
import by.peltelin.softwarecashdesk.fiscaltoken.impl.facade.ClientTicketFacade;
import by.peltelin.softwarecashdesk.fiscaltoken.impl.facade.TokenDocumentFacade;
import by.peltelin.softwarecashdesk.fiscaltoken.time.TimeSync;
import by.peltelin.softwarecashdesk.fiscaltoken.time.TimeSyncTicket;

import java.io.IOException;

class HttpFiscalClient implements FiscalClient {

	/**
	 * With these defaults, polling makes up to 5 requests, each after a 2000 ms wait, about 10
	 * seconds in total.
	 */
	private static final int ATTEMPTS_TO_GET_TICKET = 5;
	private static final int GET_TICKET_TIMEOUT_MILLIS = 2000;
	
	private final HttpRepository repository;
	private final ObjectMarshaller marshaller;

	/**
	 * Set only by the constructors; the two-argument constructor supplies the defaults above.
	 */
	private long getTicketTimeout;
	private int attemptsToGetTicket;

	public HttpFiscalClient(HttpRepository repository,
			ObjectMarshaller marshaller) {
		this(repository, marshaller, GET_TICKET_TIMEOUT_MILLIS,
				ATTEMPTS_TO_GET_TICKET);
	}

	public HttpFiscalClient(HttpRepository repository,
			ObjectMarshaller marshaller, long getTicketTimeout, int attemptsToGetTicket) {
		this.repository = repository;
		this.marshaller = marshaller;
		this.getTicketTimeout = getTicketTimeout;
		this.attemptsToGetTicket = attemptsToGetTicket;
	}

	@Override
	public FiscalDocumentTicket submitDocument(FiscalDocument document)
			throws IOException {
		// Only TokenDocumentFacade documents are supported; any other FiscalDocument
		// implementation fails this cast with ClassCastException.
		final TokenDocumentFacade doc = (TokenDocumentFacade) document;
		Ticket ticket = doSubmitDocument(doc.getCashDoc());
		// The facade is given both the accepted flag and the ticket, so a ticket in any other
		// final status, or one still pending after polling, is reported as not accepted.
		return new ClientTicketFacade(accepted(ticket), ticket);
	}

	@Override
	public TimeSyncTicket synchronizeTime(TimeSync timeSync) throws IOException {
		// A new HttpTimeClient is made per call, sharing this client's repository and marshaller.
		return new HttpTimeClient(repository, marshaller).execute(timeSync);
	}

    @Override
    public void sendEvent(DeviceEvent event) throws IOException {
		if(event == null) throw new IllegalArgumentException("event == null");

		final CashDeskEvent cashDeskEvent = new CashDeskEvent();
		cashDeskEvent.setAttachment(event.getAttachment());
		cashDeskEvent.setCashRegisterId(event.getCashRegisterId());
		cashDeskEvent.setCode(event.getCode());
		cashDeskEvent.setDate(event.getDate());
		cashDeskEvent.setParameter(event.getParameter());
		cashDeskEvent.setTokenSerial(event.getTokenSerial());
		
		// Only a SignedEvent carries a signature; its type value is converted through
		// SignatureType.forValue.
		if(event instanceof SignedEvent) {
			SignedEvent.Signature from = ((SignedEvent)event).getSignature();
			final Signature to = new Signature();
			to.setType(SignatureType.forValue(from.getType()));
			to.setValue(from.getValue());
			to.setCertificate(from.getCertificate());
			
			cashDeskEvent.setSignature(to);
		}
		
		HttpResponse response = repository.sendEvent(marshaller.marshall(cashDeskEvent));
		// Only the status is checked (200 or 201); the response body is ignored.
		checkSucceeded(response);
    }
	
	@Override
	public HttpResponse execute(HttpRequest request) throws IOException {
		return repository.execute(request);
	}

	/**
	 * Four cases: a ticket with a final status returns at once. A ticket with a non-final status,
	 * or no ticket at all, plus a Location leads to polling. No ticket and no Location throws. A
	 * non-final ticket without a Location throws as well.
	 */
	private Ticket doSubmitDocument(CashDoc cashDoc) throws IOException {
		HttpResponse response = repository.submitDocument(marshaller
				.marshall(cashDoc));
		ResponseResult result = getResult(response);

		Ticket ticket = result.ticket;
		if (ticket == null && !result.hasLocation()) {
			throw new IOException("Response does not contains ticket or location");
		}

		if (ticket != null && isFinalStatus(ticket.getStatusCode())) {
			return ticket;
		}

		if (!result.hasLocation()) {
			throw new IOException("Response does not contains location");
		}

		return tryToGetAcceptedTicket(result.location);
	}

	private void checkSucceeded(HttpResponse response) throws IOException {
		int code = response.getCode();
		// Both 200 and 201 are treated as success; any other code throws before the body is read.
		if (code != 200 && code != 201) {
			throw new IOException("Unexpected response [" + code + "]"
					+ (response.getMessage() != null ? " " + response.getMessage() : ""));
		}
	}

	private ResponseResult getResult(HttpResponse response) throws IOException {
		checkSucceeded(response);

		Ticket ticket = null;
		final byte[] body = response.getBody();
		final String location = response.getHeaders().get("Location");

		// A null or empty body leaves the ticket null, so a response may carry only a Location.
		if (body != null && body.length > 0) {
			ticket = readTicket(body);
		}

		return new ResponseResult(ticket, location);
	}

	private Ticket tryToGetAcceptedTicket(String location) throws IOException {
		Ticket ticket;
		int attempts = 0;
		// Being a do-while, it makes at least one request even when attemptsToGetTicket is 0 or
		// negative, and the wait always comes before the request. With the defaults, the fifth
		// non-final answer ends the loop.
		do {
			try {
				delay();
				ticket = getTicketByLocation(location);

				if (isFinalStatus(ticket.getStatusCode())) return ticket;
			} catch (InterruptedException e) {
				// An interrupt during the wait becomes an IOException, so callers see it as a
				// communication failure.
				throw new IOException("Interrupted", e);
			}
		} while (++attempts < attemptsToGetTicket);

		// When attempts run out, the last non-final ticket is returned rather than an error;
		// accepted() then yields false for it.
		return ticket;
	}

	/**
	 * Package-private and non-final, so a subclass in this package can override the wait.
	 */
	void delay() throws InterruptedException {
		Thread.sleep(getTicketTimeout);
	}

	private Ticket getTicketByLocation(String location) throws IOException {
		HttpResponse response = repository.getTicket(location);

		ResponseResult result = getResult(response);

		// Unlike the first response, a polling response must carry a ticket in its body.
		if (result.ticket == null) {
			throw new IOException("Can't get a ticket by location, ticket is empty");
		}

		return result.ticket;
	}

	private Ticket readTicket(byte[] body) throws IOException {
		try {
			return marshaller.unmarshall(Ticket.class, body);
		} catch (IOException e) {
			throw new IOException("Can't parse received ticket", e);
		}
	}

	// statuses after which the server will not change the ticket any more
	private boolean isFinalStatus(int status) {
		switch (status) {
		case 36864:
		case 36866:
		case 36867:
		case 36868:
		case 36869:
		case 36870:
		case 36871:
			return true;

		default:
			return false;
		}
	}

	private boolean accepted(Ticket ticket) {
		// Only 36864 counts as accepted; the other final statuses end polling but are reported as
		// not accepted.
		return ticket.getStatusCode() == 36864;
	}

	private class ResponseResult {
		final Ticket ticket;
		final String location;

		public ResponseResult(Ticket ticket, String location) {
			this.ticket = ticket;
			this.location = location;
		}
		
		boolean hasLocation() {
			// An empty Location header is treated the same as a missing one.
			return location != null && !location.isEmpty();
		}
	}
}
