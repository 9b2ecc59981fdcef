/*
 * Builds a test PKI and a local HTTP server, then checks what the products of
 * DefaultFiscalClientFactory do with them. The PKI is an EC root written under a temporary .avpki
 * together with a CRL that revokes serial 4. The revocation service fetches the config and then
 * the CRL and stores it, the CA store reports expired and revoked leaf certificates, and the
 * fiscal client sends document, poll, event and time-sync requests in order. user.home points at
 * the temporary directory for the whole class. The static logs fill up across all tests.
 */
package by.peltelin.softwarecashdesk.fiscalserver.client.impl;

import by.peltelin.crypto.conscrypt.StaticCACertStore;
import by.peltelin.fiscal.cheque.rest.request.CashDoc;
import by.peltelin.fiscal.cheque.rest.request.CashDocSale;
import by.peltelin.fiscal.cheque.rest.request.DocId;
import by.peltelin.fiscal.cheque.rest.request.time.TimeSyncRequest;
import by.peltelin.softwarecashdesk.config.CrlConfig;
import by.peltelin.softwarecashdesk.config.CrlConfigParser;
import by.peltelin.softwarecashdesk.event.DeviceEvent;
import by.peltelin.softwarecashdesk.event.SignedEvent;
import by.peltelin.softwarecashdesk.fiscalserver.client.FiscalClient;
import by.peltelin.softwarecashdesk.fiscalserver.client.FiscalClientConfig;
import by.peltelin.softwarecashdesk.fiscalserver.client.ca.CertificateAuthorityStore;
import by.peltelin.softwarecashdesk.fiscalserver.client.ca.CertificateVerificationException;
import by.peltelin.softwarecashdesk.fiscalserver.client.revocation.DownloadConfigSuccededEvent;
import by.peltelin.softwarecashdesk.fiscalserver.client.revocation.DownloadCrlErrorEvent;
import by.peltelin.softwarecashdesk.fiscalserver.client.revocation.DownloadCrlSuccededEvent;
import by.peltelin.softwarecashdesk.fiscalserver.client.revocation.RevocationEvent;
import by.peltelin.softwarecashdesk.fiscalserver.client.revocation.RevocationService;
import by.peltelin.softwarecashdesk.fiscalserver.client.revocation.StartDownloadCrlEvent;
import by.peltelin.softwarecashdesk.fiscaltoken.impl.facade.TokenDocumentFacade;
import by.peltelin.softwarecashdesk.fiscaltoken.impl.facade.TokenTimeSyncFacade;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLNumber;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The fiscal server client as the service builds it: a test PKI in a temporary ~/.avpki and a
 * local fiscal server.
 */
class DefaultFiscalClientFactoryTest {
    /**
     * One day in milliseconds.
     */
    private static final long DAY = 86_400_000L;
    /**
     * Read once, so every certificate and CRL date is measured from the same instant.
     */
    private static final long NOW = System.currentTimeMillis();

    @TempDir
    static Path home;
    /**
     * Original user.home, put back in tearDown.
     */
    private static String userHome;
    private static HttpServer server;
    /**
     * Synchronized because the server adds to the list on its own thread while the tests read it.
     */
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * Added right after requests for each exchange, so the same index in both lists refers to the
     * same request.
     */
    private static final List<String> bodies = Collections.synchronizedList(new ArrayList<>());

    private static KeyPair rootKeys;
    private static X509Certificate root;
    private static X509CRL crl;
    private static DefaultFiscalClientFactory factory;

    @BeforeAll
    static void setUp() throws Exception {
        userHome = System.getProperty("user.home");
        // Set before any PKI file is written, so the root certificate and the stored CRL that the
        // revocation test looks for both end up under home.
        System.setProperty("user.home", home.toString());
        rootKeys = KeyPairGenerator.getInstance("EC").generateKeyPair();
        // Serial 1 is the only one that certificate() marks as a CA; it is valid from one day ago
        // until ten days ahead.
        root = certificate(1, "CN=Test Root", rootKeys.getPublic(), NOW - DAY, NOW + 10 * DAY);
        Path rootDir = Files.createDirectories(home.resolve(".avpki/Root/certs"));
        Files.write(rootDir.resolve("root.cer"), root.getEncoded());

        // thisUpdate is one hour ago (DAY / 24) and nextUpdate is one day ahead, so the CRL is
        // current during the test.
        JcaX509v2CRLBuilder crlBuilder = new JcaX509v2CRLBuilder(root, new Date(NOW - DAY / 24));
        crlBuilder.setNextUpdate(new Date(NOW + DAY));
        // Serial 4 is the leaf that verifyCertificateReportsExpiredAndRevoked expects to be
        // reported as revoked.
        crlBuilder.addCRLEntry(BigInteger.valueOf(4), new Date(NOW - DAY / 24), CRLReason.keyCompromise);
        // CRL number 7, which the revocation test expects in DownloadCrlSuccededEvent.
        crlBuilder.addExtension(Extension.cRLNumber, false, new CRLNumber(BigInteger.valueOf(7)));
        crl = new JcaX509CRLConverter().getCRL(crlBuilder.build(signer()));

        // Port 0 lets the system choose a free port, which getAddress reads back to build the
        // client URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", DefaultFiscalClientFactoryTest::serve);
        server.start();
        factory = new DefaultFiscalClientFactory(
                new FiscalClientConfig("http://127.0.0.1:" + server.getAddress().getPort()));
    }

    @AfterAll
    static void tearDown() {
        server.stop(0);
        System.setProperty("user.home", userHome);
    }

    private static void serve(HttpExchange ex) throws java.io.IOException {
        // The switch key is the method and the path; any query string is left out.
        String request = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
        requests.add(request);
        // Bodies are read for every request, even those that are answered 404, so that bodies
        // stays in step with requests.
        bodies.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String ticket = "{\"statusCode\":%d,\"status\":\"%s\",\"body\":\"AAEC\","
                + "\"signature\":{\"type\":\"cms\",\"value\":\"AQID\",\"certificate\":\"BAUG\"}}";
        int code = 200;
        byte[] answer = new byte[0];
        switch (request) {
            case "GET /getcrl/config/":
                // The url keeps the {CRL_SRV_HOST_URL} placeholder; the revocation test expects
                // the client to turn it into this server's /crl/root.crl.
                answer = ("{\"revocationServer\":{\"crls\":[{\"subject\":\"CN=Test Root\",\"label\":\"root\","
                        + "\"url\":\"{CRL_SRV_HOST_URL}/crl/root.crl\"}]}}").getBytes(StandardCharsets.UTF_8);
                break;
            case "GET /crl/root.crl":
                answer = encoded(crl);
                break;
            case "POST /cashdoc/":
                // 201 with a location header for /cashdoc/1 and the status processing; the client
                // is expected to poll that URL, which answers with status ok.
                code = 201;
                ex.getResponseHeaders().add("location", "http://127.0.0.1:" + server.getAddress().getPort()
                        + "/cashdoc/1");
                answer = String.format(ticket, 36865, "processing").getBytes(StandardCharsets.UTF_8);
                break;
            case "GET /cashdoc/1":
            case "POST /timesync/":
                answer = String.format(ticket, 36864, "ok").getBytes(StandardCharsets.UTF_8);
                break;
            case "POST /events/":
                // Events get 200 with no body.
                break;
            default:
                code = 404;
        }
        // A length of -1 tells HttpServer that no body follows (0 would mean a chunked body);
        // writing the empty array afterwards sends nothing.
        ex.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
        ex.getResponseBody().write(answer);
        ex.close();
    }

    @Test
    void revocationServiceImportsTheConfiguredCrl() throws Exception {
        RevocationService service = factory.createRevocationService();
        List<RevocationEvent> events = Collections.synchronizedList(new ArrayList<>());
        // The service works in the background; the latch opens on the first download outcome,
        // whether success or error.
        CountDownLatch done = new CountDownLatch(1);
        service.subscribe(e -> {
            events.add(e);
            if (e instanceof DownloadCrlSuccededEvent || e instanceof DownloadCrlErrorEvent) {
                done.countDown();
            }
        });
        service.start();
        // Waits up to 10 seconds; false means that neither outcome event arrived.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        service.stop();

        // Expected events: a start, config success, a start for the CRL download, then CRL
        // success; an error event in last place fails this check.
        assertEquals(List.of(StartDownloadCrlEvent.class, DownloadConfigSuccededEvent.class,
                StartDownloadCrlEvent.class, DownloadCrlSuccededEvent.class),
                events.stream().map(Object::getClass).toList());
        DownloadCrlSuccededEvent imported = (DownloadCrlSuccededEvent) events.get(3);
        assertEquals("root", imported.getLabel());
        assertEquals(7, imported.getCrlNumber());
        // listFiles returns null if the directory was never created, and the test then fails with
        // NullPointerException.
        File[] stored = home.resolve(".avpki/CA/crls").toFile().listFiles();
        assertEquals(1, stored.length);
        // The one stored file must be byte for byte the DER encoding served for /crl/root.crl.
        assertArrayEquals(encoded(crl), Files.readAllBytes(stored[0].toPath()));
    }

    @Test
    void crlConfigTakesTheServerHostAndOnlyHttpUrls() {
        String config = "{\"revocationServer\":{\"crls\":[{\"subject\":\"CN=A\",\"label\":\"a\","
                + "\"crlProtocol\":{\"url\":\"{CRL_SRV_HOST_URL}/a.crl\"}}]}}";
        CrlConfig crlConfig = new CrlConfigParser(config, "https://h:8443/getcrl/config/")
                .getRevocationServerConfig().getCrlConfigs().get(0);
        assertEquals("https://h:8443/a.crl", crlConfig.getUrl());
        assertEquals("a", crlConfig.getLabel());
        assertThrows(IllegalStateException.class, () ->
                new CrlConfigParser(config.replace("{CRL_SRV_HOST_URL}", "ftp://h"), "https://h/"));
    }

    @Test
    void verifyCertificateReportsExpiredAndRevoked() throws Exception {
        // The CRL is imported into the StaticCACertStore instance directly, so serial 4 is known
        // as revoked before any verification.
        StaticCACertStore.getInstance().importCRL(crl);
        CertificateAuthorityStore store = factory.createCertificateAuthorityStore();

        // Serial 2 is valid from one day ago to one day ahead, so no exception is expected.
        store.verifyCertificate(leaf(2, NOW - DAY, NOW + DAY).getEncoded());
        // Expired since one day ago, with its validity starting ten days ago.
        byte[] expired = leaf(3, NOW - 10 * DAY, NOW - DAY).getEncoded();
        assertEquals(CertificateVerificationException.EXPIRED, assertThrows(
                CertificateVerificationException.class, () -> store.verifyCertificate(expired)).getErrorCode());
        // Valid by date, but serial 4 is listed in the CRL.
        byte[] revoked = leaf(4, NOW - DAY, NOW + DAY).getEncoded();
        assertEquals(CertificateVerificationException.REVOKED, assertThrows(
                CertificateVerificationException.class, () -> store.verifyCertificate(revoked)).getErrorCode());
    }

    @Test
    void fiscalClientSubmitsPollsSendsEventAndSyncsTime() throws Exception {
        FiscalClient client = factory.createClient();
        DocId docId = new DocId();
        docId.setUniqueId("doc-1");
        CashDocSale document = new CashDocSale();
        document.setBody("AAEC");
        // Expected to be accepted only after the poll of /cashdoc/1 returns status ok.
        assertTrue(client.submitDocument(new TokenDocumentFacade(
                new CashDoc(docId, "190000000", "TOKEN-1", document))).isAccepted());
        client.sendEvent(new SignedEvent(new DeviceEvent("TOKEN-1", 42, new Date(), 5, "p"),
                new SignedEvent.Signature("cms", "AQID", "BAUG")));
        assertTrue(client.synchronizeTime(new TokenTimeSyncFacade(new TimeSyncRequest("TOKEN-1",
                new TimeSyncRequest.Content("sync", "AAEC", null)))).isAccepted());

        // Other tests in this class also log requests, so this test's requests are found from the
        // first POST /cashdoc/, and the next four must come in exactly this order.
        int first = requests.indexOf("POST /cashdoc/");
        assertEquals(List.of("POST /cashdoc/", "GET /cashdoc/1", "POST /events/", "POST /timesync/"),
                requests.subList(first, first + 4));
        ObjectMapper json = new ObjectMapper();
        // bodies has the same indices as requests, so first, first + 2 and first + 3 are the
        // bodies of the document, the event and the time sync.
        assertEquals("doc-1", json.readTree(bodies.get(first)).at("/docId/uniqueId").asText());
        JsonNode event = json.readTree(bodies.get(first + 2));
        // The 42 passed to DeviceEvent is expected to appear as cashRegisterId.
        assertEquals(42, event.get("cashRegisterId").asLong());
        assertEquals("cms", event.at("/signature/type").asText());
        assertEquals("sync", json.readTree(bodies.get(first + 3)).at("/content/type").asText());
    }

    private static X509Certificate leaf(long serial, long from, long to) throws Exception {
        // Each leaf gets a new key pair of its own; what ties it to the root is the issuer name
        // and the root's signature.
        PublicKey key = KeyPairGenerator.getInstance("EC").generateKeyPair().getPublic();
        return certificate(serial, "CN=Cashbox " + serial, key, from, to);
    }

    private static X509Certificate certificate(long serial, String subject, PublicKey key, long from, long to)
            throws Exception {
        // The issuer is always CN=Test Root and signer() always uses the root private key, so
        // every certificate, the root included, chains to the root.
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name("CN=Test Root"),
                BigInteger.valueOf(serial), new Date(from), new Date(to), new X500Name(subject), key);
        if (serial == 1) {
            // Only serial 1, the root, gets the critical CA basic constraint.
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        }
        return new JcaX509CertificateConverter().getCertificate(builder.build(signer()));
    }

    private static ContentSigner signer() throws Exception {
        // Uses rootKeys, so setUp has to generate them before it builds any certificate or the
        // CRL.
        return new JcaContentSignerBuilder("SHA256withECDSA").build(rootKeys.getPrivate());
    }

    private static byte[] encoded(X509CRL crl) {
        // Wraps the checked CRLException, so encoded can be called inside expressions and switch
        // cases.
        try {
            return crl.getEncoded();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
