// Stand-in for the fiscal server's own part: CRL config and CRL, fiscal documents with their tickets, device events,
// time synchronization and the version resource whose Date header the program compares with its clock.
package stubs.server;

import by.peltelin.fiscal.cheque.rest.event.request.CashDeskEvent;
import by.peltelin.fiscal.cheque.rest.request.Signature;
import by.peltelin.fiscal.cheque.rest.request.SignatureType;
import by.peltelin.fiscal.cheque.rest.request.time.TimeSyncResponse;
import by.peltelin.fiscal.cheque.rest.response.Ticket;
import by.peltelin.softwarecashdesk.event.DeviceEvent;
import by.peltelin.softwarecashdesk.util.JsonCanonizationRupHelper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import stubs.pki.StandInPki;
import stubs.server.FiscalServerStandIn.Request;
import stubs.server.FiscalServerStandIn.Response;
import stubs.server.SignatureCheck.Refusal;

import static stubs.server.SignatureCheck.CONFLICT;
import static stubs.server.SignatureCheck.MALFORMED;
import static stubs.server.SignatureCheck.WRONG_IDENTITY;
import static stubs.server.SignatureCheck.checkIdentity;
import static stubs.server.SignatureCheck.decode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.time.OffsetDateTime;
import java.util.Base64;
import java.util.Calendar;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;

final class FiscalService {

    static final int ACCEPTED = 0x9000;

    static final ObjectMapper MAPPER = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    private final StandInPki pki;
    private final SignatureCheck signatures;
    private final Path state;
    private final Path documents;
    private final Path tickets;
    private final PrivateKey signingKey;
    private final X509Certificate signingCertificate;

    FiscalService(StandInPki pki, Path state, PrivateKey signingKey, X509Certificate signingCertificate) throws IOException {
        this.pki = pki;
        this.signatures = new SignatureCheck(pki);
        this.state = state;
        this.documents = Files.createDirectories(state.resolve("cashdocs"));
        this.tickets = Files.createDirectories(state.resolve("tickets"));
        this.signingKey = signingKey;
        this.signingCertificate = signingCertificate;
    }

    void register(FiscalServerStandIn server) {
        server.route("GET", "/getcrl/config", this::crlConfig);
        server.route("GET", "/crl/root.crl", r -> new Response(200, "application/pkix-crl", pki.crl().getEncoded(), Map.of()));
        server.route("POST", "/cashdoc", this::submit);
        server.route("GET", "/cashdoc/tickets/*", this::ticket);
        server.route("POST", "/events", this::event);
        server.route("POST", "/timesync", this::timeSync);
        server.route("GET", "/cashdoc/version", r -> Response.json(200, "{\"version\":\"1.0\"}"));
    }

    /** The CRL config as CrlConfigParser reads it: the root's CRL on the host the config was fetched from. */
    private Response crlConfig(Request request) throws IOException {
        ObjectNode crl = MAPPER.createObjectNode()
                .put("subject", pki.rootCertificate().getSubjectX500Principal().getName())
                .put("label", "root")
                .put("url", "{CRL_SRV_HOST_URL}/crl/root.crl");
        ObjectNode config = MAPPER.createObjectNode();
        config.putObject("revocationServer").putArray("crls").add(crl);
        return Response.json(200, MAPPER.writeValueAsString(config));
    }

    /** Checks and keeps a CashDoc; the ticket (accepted or refused) waits at the Location it answers. */
    private Response submit(Request request) throws IOException, GeneralSecurityException {
        JsonNode cashDoc = MAPPER.readTree(request.body());
        String id = cashDoc.path("docId").path("uniqueId").asText("").toLowerCase(Locale.ROOT);
        if (!id.matches("([0-9a-f]{2})+")) {
            return message(400, "docId.uniqueId: нет идентификатора документа");
        }
        Ticket ticket;
        try {
            JsonNode document = cashDoc.path("document");
            X509Certificate signer = verify(document.path("signature"), decode(document.path("body").asText()));
            checkIdentity(signer, StandInPki.OID_UNP, cashDoc.path("unp").asText(), "УНП");
            checkIdentity(signer, StandInPki.OID_TOKEN_SERIAL, cashDoc.path("serialNumber").asText(), "номер СКО");
            keep(id, document, request.body());
            ticket = ticket(ACCEPTED, "Документ принят", HexFormat.of().parseHex(id), true);
        } catch (Refusal refusal) {
            ticket = ticket(refusal.code, refusal.getMessage(), HexFormat.of().parseHex(id), false);
        }
        Files.write(tickets.resolve(id + ".json"), MAPPER.writeValueAsBytes(ticket));
        return new Response(201, null, new byte[0], Map.of("Location", "https://" + request.host() + "/cashdoc/tickets/" + id));
    }

    private synchronized void keep(String id, JsonNode document, byte[] request) throws IOException, Refusal {
        Path kept = documents.resolve(id + ".json");
        if (Files.exists(kept) && !MAPPER.readTree(kept.toFile()).path("document").path("body").equals(document.path("body"))) {
            throw new Refusal(CONFLICT, "Документ " + id + " уже принят с другим содержимым");
        }
        Files.write(kept, request);
    }

    private Ticket ticket(int status, String message, byte[] documentId, boolean signed) throws GeneralSecurityException {
        Ticket ticket = new Ticket();
        ticket.setStatusCode(status);
        ticket.setStatus(message);
        ticket.setBody(Base64.getEncoder().encodeToString(documentId));
        if (signed) {
            ticket.setSignature(serverSignature(documentId));
        }
        return ticket;
    }

    private Response ticket(Request request) throws IOException {
        String id = request.path().substring(request.path().lastIndexOf('/') + 1);
        Path ticket = tickets.resolve(id + ".json");
        if (!id.matches("[0-9a-f]+") || !Files.exists(ticket)) {
            return message(404, "Квитанция " + id + " не найдена");
        }
        return new Response(200, "application/json;charset=UTF-8", Files.readAllBytes(ticket), Map.of());
    }

    /** A device event; a signed one is checked against the canonical JSON the token signed. */
    private Response event(Request request) throws IOException, GeneralSecurityException {
        ObjectNode tree = (ObjectNode) MAPPER.readTree(request.body());
        CashDeskEvent event = MAPPER.treeToValue(tree, CashDeskEvent.class);
        if (!tree.path("signature").isNull() && !tree.path("signature").isMissingNode()) {
            DeviceEvent signed = new DeviceEvent(event.getTokenSerial(), event.getCashRegisterId(), event.getDate(),
                    event.getCode(), event.getParameter(), event.getAttachment());
            try {
                X509Certificate signer = verify(tree.path("signature"),
                        JsonCanonizationRupHelper.createJson(signed).getBytes(StandardCharsets.UTF_8));
                checkIdentity(signer, StandInPki.OID_TOKEN_SERIAL, event.getTokenSerial(), "номер СКО");
                if (!String.valueOf(event.getCashRegisterId()).equals(StandInPki.commonName(signer))) {
                    throw new Refusal(WRONG_IDENTITY, "Регистрационный номер кассы не совпадает с сертификатом");
                }
            } catch (Refusal refusal) {
                return message(400, refusal.getMessage());
            }
        }
        append("events.jsonl", tree);
        return new Response(200, null, new byte[0], Map.of());
    }

    /** Token time sync: document = token time (MM DD YY hh mm ss) + token serial; answers the server time signed. */
    private Response timeSync(Request request) throws IOException, GeneralSecurityException {
        JsonNode sync = MAPPER.readTree(request.body());
        String serial = sync.path("serialNumber").asText();
        byte[] document;
        try {
            document = decode(sync.path("content").path("body").asText());
            X509Certificate signer = verify(sync.path("content").path("signature"), document);
            checkIdentity(signer, StandInPki.OID_TOKEN_SERIAL, serial, "номер СКО");
            if (document.length < 6 || !new String(document, 6, document.length - 6, StandardCharsets.US_ASCII).equals(serial)) {
                throw new Refusal(MALFORMED, "Документ синхронизации не от СКО " + serial);
            }
        } catch (Refusal refusal) {
            return message(401, refusal.getMessage());
        }
        Calendar now = Calendar.getInstance();
        byte[] time = {(byte) (now.get(Calendar.MONTH) + 1), (byte) now.get(Calendar.DAY_OF_MONTH), (byte) (now.get(Calendar.YEAR) % 100),
                (byte) now.get(Calendar.HOUR_OF_DAY), (byte) now.get(Calendar.MINUTE), (byte) now.get(Calendar.SECOND)};
        ObjectNode kept = MAPPER.createObjectNode().put("serialNumber", serial)
                .put("tokenTime", formatTime(document)).put("serverTime", formatTime(time));
        append("timesync.jsonl", kept);
        TimeSyncResponse response = new TimeSyncResponse();
        response.setStatusCode(ACCEPTED);
        response.setStatus("Время синхронизировано");
        response.setBody(Base64.getEncoder().encodeToString(time));
        response.setSignature(serverSignature(time));
        return Response.json(200, MAPPER.writeValueAsString(response));
    }

    private static String formatTime(byte[] t) {
        return String.format("20%02d-%02d-%02d %02d:%02d:%02d", t[2], t[0], t[1], t[3], t[4], t[5]);
    }

    private X509Certificate verify(JsonNode signature, byte[] content) throws Refusal {
        return signatures.check(signature.path("type").asText(), signature.path("value").asText(),
                signature.path("certificate").asText(), content);
    }

    private Signature serverSignature(byte[] content) throws GeneralSecurityException {
        Signature signature = new Signature();
        signature.setType(SignatureType.Cms);
        signature.setValue(Base64.getEncoder().encodeToString(StandInPki.sign(content, true, signingKey, signingCertificate)));
        signature.setCertificate(Base64.getEncoder().encodeToString(signingCertificate.getEncoded()));
        return signature;
    }

    private void append(String file, ObjectNode line) throws IOException {
        ObjectNode stamped = MAPPER.createObjectNode().put("received", OffsetDateTime.now().toString());
        FiscalServerStandIn.appendLine(state.resolve(file), MAPPER.writeValueAsString(stamped.setAll(line)));
    }

    static Response message(int status, String message) throws IOException {
        return Response.json(status, MAPPER.writeValueAsString(MAPPER.createObjectNode().put("message", message)));
    }

}
