/*
 * Downloads a single CRL described by a CrlConfig and imports it into a StaticCACertStore,
 * reporting its progress as events. execute sends a start event, loads the URL through the
 * repository, requires status 200, parses the body as an X509CRL, reads its properties, imports
 * it, and sends a success event with thisUpdate and the CRL number. Any failure along the way
 * becomes an error event instead of an exception, so execute does not throw.
 */
package by.peltelin.softwarecashdesk.fiscalserver.client.impl;

import by.peltelin.crypto.conscrypt.StaticCACertStore;
import by.peltelin.softwarecashdesk.config.CrlConfig;
import by.peltelin.softwarecashdesk.fiscalserver.client.revocation.DownloadCrlCommand;
import by.peltelin.softwarecashdesk.fiscalserver.client.revocation.DownloadCrlErrorEvent;
import by.peltelin.softwarecashdesk.fiscalserver.client.revocation.DownloadCrlSuccededEvent;
import by.peltelin.softwarecashdesk.fiscalserver.client.revocation.RevocationEvent;
import by.peltelin.softwarecashdesk.fiscalserver.client.revocation.RevocationSubscriber;
import by.peltelin.softwarecashdesk.fiscalserver.client.revocation.StartDownloadCrlEvent;
import by.peltelin.softwarecashdesk.fiscalserver.client.revocation.http.RevocationHttpRepository;
import by.peltelin.softwarecashdesk.fiscalserver.http.HttpResponse;
import by.peltelin.softwarecashdesk.util.X509Utilities;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

final class HttpDownloadCrlCommand implements DownloadCrlCommand {

	private final CrlConfig descriptor;
	private final RevocationHttpRepository repository;
	private final StaticCACertStore certStore;
	/**
	 * A synchronized collection, so subscribe and unsubscribe may come from other threads while
	 * execute runs.
	 */
	private final Collection<RevocationSubscriber> subscribers = Collections
			.synchronizedCollection(new ArrayList<RevocationSubscriber>());

	public HttpDownloadCrlCommand(CrlConfig descriptor, RevocationHttpRepository repository, StaticCACertStore certStore) {
		this.descriptor = descriptor;
		this.repository = repository;
		this.certStore = certStore;
	}

	@Override
	public void execute() {
		try {
            notifySubscribers(new StartDownloadCrlEvent(this, descriptor.getLabel()));

            HttpResponse httpResponse = repository.loadCrl(descriptor.getUrl());

            checkSucceeded(httpResponse);

            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

            try (InputStream is = new ByteArrayInputStream(httpResponse.getBody())) {

                X509CRL crl = (X509CRL) certificateFactory.generateCRL(is);

                // Properties are read before the import, so a CRL whose properties cannot be read
                // is never imported and yields only an error event.
                X509Utilities.CRLInfo crlProp = X509Utilities.readCrlProperties(crl);

                certStore.importCRL(crl);

                notifySubscribers(new DownloadCrlSuccededEvent(this, descriptor.getLabel(),
                        crlProp.thisUpdate, crlProp.getCrlNumberLong()));
            }
        } catch (Exception e) {
            // Non-200 responses, parse errors and import failures all end here, with the
            // descriptor's label attached.
            notifySubscribers(new DownloadCrlErrorEvent(this, descriptor.getLabel(), e));
        }
	}

	@Override
	public void subscribe(RevocationSubscriber subscriber) {
		subscribers.add(subscriber);
	}

	@Override
	public void unsubscribe(RevocationSubscriber subscriber) {
		subscribers.remove(subscriber);
	}

	private void notifySubscribers(RevocationEvent event) {
		// Iterates over an array copy, so a subscriber that unsubscribes during delivery does not
		// disturb the loop.
		for (RevocationSubscriber subscriber : subscribers.toArray(new RevocationSubscriber[0])) {
			subscriber.onRevocationServiceEvent(event);
		}
	}

    private void checkSucceeded(HttpResponse response) throws IOException {
        int code = response.getCode();
        // Only 200 is accepted; any other code, including 201, fails the download.
        if (code != 200) {
            throw new IOException("Unexpected response [" + code + "]" + (response.getMessage() != null ? " " + response.getMessage() : ""));
        }
    }
}
