/*
 * Declares what the cash desk can ask of the fiscal server: submit a document and get a ticket
 * back, synchronize time and get a ticket back, send a device event, or run an arbitrary HTTP
 * request. Every operation can fail with IOException.
 */
package by.peltelin.softwarecashdesk.fiscalserver.client;

import by.peltelin.softwarecashdesk.event.DeviceEvent;
import by.peltelin.softwarecashdesk.fiscalserver.http.HttpRequest;
import by.peltelin.softwarecashdesk.fiscalserver.http.HttpResponse;
import by.peltelin.softwarecashdesk.fiscaltoken.FiscalDocument;
import by.peltelin.softwarecashdesk.fiscaltoken.FiscalDocumentTicket;
import by.peltelin.softwarecashdesk.fiscaltoken.time.TimeSync;
import by.peltelin.softwarecashdesk.fiscaltoken.time.TimeSyncTicket;

import java.io.IOException;

public interface FiscalClient {
	FiscalDocumentTicket submitDocument(FiscalDocument document) throws IOException;
	TimeSyncTicket synchronizeTime(TimeSync timeSync) throws IOException;
	void sendEvent(DeviceEvent deviceEvent) throws IOException;
	/**
	 * Sends any request the typed methods above do not cover and returns the raw response.
	 */
	HttpResponse execute(HttpRequest httpRequest) throws IOException;
}
