// Stand-in for the fiscal token (USB HID device 28A1:0A01) behind the U2F-HID frames: answers the token commands as
// the device does — sessions, PIN/PUK login (BPACE V1 or V2) with secure messaging, attributes, its certificate issued
// by the stand-in root CA, CMS signatures with its own EC key, the fiscal memory and the document queue, tickets and
// time sync checked against the stand-in root — and keeps its memory in <stubs.state.dir>/token.json.
package stubs.token;

import by.peltelin.crypto.avcj.bake.IllegalMesssageException;
import by.peltelin.crypto.avcj.bake.IncorrectPinException;
import by.peltelin.fiscaltoken.crypto.SecCtxToken;
import stubs.pki.StandInPki;
import stubs.token.TokenState.Doc;
import stubs.token.TokenState.Rate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

final class StandInToken {
    private static final Map<Path, StandInToken> TOKENS = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int PUK = 1;
    private static final int PIN = 2;
    private static final int PIN_LENGTH = 4;
    private static final int PUK_LENGTH = 8;
    private static final int MAX_SESSIONS = 16;
    /** Version attribute: device 2, firmware 3, revision 400 (the token reports its PIN/PUK lengths). */
    private static final byte[] VERSION = {4, (byte) 400, (byte) (400 >> 8), 3, 2};

    private final Path file;
    private final StandInPki pki;
    final TokenState state;
    private final FiscalMemory fiscal;
    private final PrivateKey key;
    private final X509Certificate certificate;
    private final Map<Integer, Session> sessions = new LinkedHashMap<>();
    private byte[] timeSyncRequest;

    private static final class Session {
        int role;
        SecCtxToken login;
        ByteArrayOutputStream toSign;

        boolean secured() {
            return login != null && login.isEstablished();
        }
    }

    /** One token per state directory in this JVM: every backend and device of it shares the token's memory. */
    static synchronized StandInToken of(Path stateDir) throws IOException, GeneralSecurityException {
        Path dir = stateDir.toAbsolutePath().normalize();
        StandInToken token = TOKENS.get(dir);
        if (token == null) {
            token = new StandInToken(dir);
            TOKENS.put(dir, token);
        }
        return token;
    }

    private StandInToken(Path dir) throws IOException, GeneralSecurityException {
        Files.createDirectories(dir);
        file = dir.resolve("token.json");
        pki = StandInPki.loadOrCreate(dir);
        state = TokenState.load(file);
        if (state.certificate == null) {
            issueCertificate();
        }
        key = KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(state.privateKey));
        certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(state.certificate));
        fiscal = new FiscalMemory(state);
    }

    private void issueCertificate() throws GeneralSecurityException, IOException {
        KeyPair pair = StandInPki.generateKeyPair();
        long now = System.currentTimeMillis();
        Map<String, String> extensions = Map.of(StandInPki.OID_UNP, state.unp, StandInPki.OID_TOKEN_SERIAL, state.serial,
                StandInPki.OID_CITY, state.city, StandInPki.OID_ADDRESS, state.address,
                StandInPki.OID_REGISTRATION_NUMBER, state.registrationNumber, StandInPki.OID_MODEL, state.model,
                StandInPki.OID_OPERATOR_NAME, state.operatorName, StandInPki.OID_OPERATOR_CODE, state.operatorCode);
        X509Certificate issued = pki.issue("O=" + state.organization + ", CN=" + state.cashRegisterId, List.of(), extensions,
                new Date(now - TimeUnit.DAYS.toMillis(30)), new Date(now + TimeUnit.DAYS.toMillis(3 * 365)), pair.getPublic());
        state.privateKey = pair.getPrivate().getEncoded();
        state.certificate = issued.getEncoded();
        state.save(file);
    }

    /** One request {@code 01 | cmd | SID(4) | content}; the reply {@code 01 | status | payload}. */
    synchronized byte[] execute(byte[] request) {
        try {
            if (request.length < 6) {
                throw new Refusal(Refusal.INCORRECT_PARAM_SIZE);
            }
            int cmd = request[1] & 0xFF;
            int sid = (int) Wire.be(request, 2, 4);
            byte[] content = Arrays.copyOfRange(request, 6, request.length);
            if (cmd == 52) {
                return reply(new Wire.Out().be(4, 1).be(openSession(), 4).bytes());
            }
            Session session = sessions.get(sid);
            if (session == null) {
                throw new Refusal(Refusal.INVALID_SESSION_ID);
            }
            SecCtxToken secure = session.secured() ? session.login : null;
            if (secure != null && content.length > 0) {
                content = unwrap(secure, content);
            }
            byte[] payload = command(cmd, sid, session, content);
            if (secure != null && payload.length > 0) {
                payload = new Wire.Out().be(sid, 4).raw(secure.wrap(payload)).bytes();
            }
            return reply(payload);
        } catch (Refusal r) {
            return new byte[]{1, (byte) r.code};
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            return new byte[]{1, Refusal.INTERNAL_ERROR};
        }
    }

    private static byte[] reply(byte[] payload) {
        return new Wire.Out().be(1, 1).be(0, 1).raw(payload).bytes();
    }

    private static byte[] unwrap(SecCtxToken secure, byte[] content) throws Refusal {
        try {
            return secure.unwrap(content);
        } catch (SecurityException | IllegalArgumentException e) {
            throw new Refusal(Refusal.INTEGRITY_ERROR);
        }
    }

    private int openSession() {
        if (sessions.size() >= MAX_SESSIONS) {
            Iterator<Integer> oldest = sessions.keySet().iterator();
            oldest.next();
            oldest.remove();
        }
        int sid;
        do {
            sid = RANDOM.nextInt();
        } while (sid == 0 || sessions.containsKey(sid));
        sessions.put(sid, new Session());
        return sid;
    }

    private byte[] command(int cmd, int sid, Session session, byte[] content)
            throws Refusal, IOException, GeneralSecurityException {
        Wire.In in = new Wire.In(content);
        Wire.Out out = new Wire.Out();
        switch (cmd) {
            case 17:
                return attribute(in.u8());
            case 18:
                requireLogin(session, PIN);
                in.u8();
                state.label = new String(in.bytes(in.u8()), StandardCharsets.UTF_8);
                break;
            case 50:
                requireLogin(session, session.role);
                byte[] pin = in.bytes(in.u8());
                if (pin.length != PIN_LENGTH) {
                    throw new Refusal(Refusal.INCORRECT_PARAM_SIZE);
                }
                state.pin = new String(pin, StandardCharsets.US_ASCII);
                state.pinTries = TokenState.MAX_TRIES;
                break;
            case 53:
                sessions.remove(sid);
                return out.bytes();
            case 54:
                return login(session, content);
            case 77:
                return out.blob(state.certificate).bytes();
            case 81:
                requireLogin(session, PIN);
                session.toSign = new ByteArrayOutputStream();
                return out.bytes();
            case 82:
                requireSigning(session).writeBytes(in.blob());
                return out.bytes();
            case 83:
                byte[] data = requireSigning(session).toByteArray();
                session.toSign = null;
                return out.blob(sign(data)).le(state.signCounter, 4).bytes();
            case 84:
                return out.le(state.signCounter, 4).bytes();
            case 97:
                requireLogin(session, PIN);
                fiscal.header(in.blob());
                return out.bytes();
            case 98:
                requireLogin(session, PIN);
                fiscal.body(in.blob());
                return out.bytes();
            case 99:
                requireLogin(session, PIN);
                state.lastChequeId = queue(fiscal.totals(in.blob())).id;
                save();
                return out.blob(state.lastChequeId).bytes();
            case 100:
                return out.le(state.nextChequeNumber, 4).bytes();
            case 101:
                return out.blob(state.lastChequeId).bytes();
            case 102:
                return out.be(state.shiftOpen ? 1 : 0, 1).bytes();
            case 103:
            case 126:
                requireLogin(session, PIN);
                return out.blob(fiscal.report(Wire.date(now()))).bytes();
            case 104:
                requireLogin(session, PIN);
                fiscal.openShift(in);
                break;
            case 105:
            case 127:
                requireLogin(session, PIN);
                Doc z = queue(fiscal.closeShift(in.blob()));
                prune();
                save();
                return out.blob(z.id).bytes();
            case 106:
                return queueSize();
            case 107:
                return out.blob(slot((int) in.le(2)).body).bytes();
            case 108:
                Doc d = slot((int) in.le(2));
                return out.blob(d.sign).blob(d.id).le(d.counter, 4).bytes();
            case 110:
                requireLogin(session, PIN);
                remove(in.blob(), in.blob());
                break;
            case 112:
                Wire.Out list = new Wire.Out();
                for (Rate rate : state.rates) {
                    list.raw(rate.currency.getBytes(Wire.CP1251)).be(2, 1);
                }
                return out.blob(list.bytes()).bytes();
            case 113:
                return out.blob(new Wire.Out().sum(fiscal.cashIn(in.currency())).bytes()).bytes();
            case 114:
                String currency = in.currency();
                fiscal.rate(currency);
                return out.blob(new Wire.Out().sum(fiscal.balance(currency)).bytes()).bytes();
            case 125:
                return out.blob(new Wire.Out().sum(fiscal.outcome(in.currency())).bytes()).bytes();
            case 115:
                Rate rate = fiscal.rate(in.currency());
                return out.le(rate.units, 4).be(rate.scale, 1).le(rate.unscaled, 4).bytes();
            case 116:
                requireLogin(session, PIN);
                fiscal.correction(in.sum());
                break;
            case 117:
                requireLogin(session, PIN);
                fiscal.cancellation(in.currency(), in.sum(), in.le(2), in.sum());
                break;
            case 118:
                requireLogin(session, PIN);
                timeSyncRequest = new Wire.Out().raw(Wire.date(now())).raw(state.serial.getBytes(StandardCharsets.US_ASCII)).bytes();
                return out.blob(timeSyncRequest).blob(sign(timeSyncRequest)).bytes();
            case 119:
                requireLogin(session, PIN);
                acceptTime(in.blob(), in.blob());
                break;
            default:
                throw new Refusal(Refusal.INVALID_COMMAND);
        }
        save();
        return out.bytes();
    }

    private byte[] attribute(int id) throws Refusal {
        Wire.Out out = new Wire.Out();
        switch (id) {
            case 0:
                byte[] label = state.label.getBytes(StandardCharsets.UTF_8);
                return out.be(label.length, 1).raw(label).bytes();
            case 7:
                return VERSION.clone();
            case 33:
                return out.be(4, 1).le(PUK_LENGTH, 4).bytes();
            case 34:
                return out.be(4, 1).le(PIN_LENGTH, 4).bytes();
            default:
                throw new Refusal(Refusal.INVALID_ATTR_ID);
        }
    }

    /** Login step {@code role | step | len | msg}; the password's retry counter is spent at the step that proves it. */
    private byte[] login(Session session, byte[] content) throws Refusal, IOException {
        if (session.secured()) {
            throw new Refusal(Refusal.SESSION_ALREADY_AUTHORIZED);
        }
        if (content.length < 3) {
            throw new Refusal(Refusal.INCORRECT_PARAM_SIZE);
        }
        int role = content[0];
        int step = content[1];
        if (step == 0) {
            if (role != PIN && role != PUK) {
                throw new Refusal(Refusal.INCORRECT_PARAM);
            }
            if ((role == PIN ? state.pinTries : state.pukTries) == 0) {
                throw new Refusal(Refusal.ACCESS_DENIED);
            }
            session.role = role;
            boolean v2 = "V2".equalsIgnoreCase(System.getProperty("stubs.token.login", state.login));
            session.login = new SecCtxToken((role == PIN ? state.pin : state.puk).getBytes(StandardCharsets.US_ASCII), v2);
        } else if (session.login == null || role != session.role) {
            throw new Refusal(Refusal.INCORRECT_PARAM);
        }
        SecCtxToken login = session.login;
        if (login.isAttemptStep(step)) {
            setTries(role, (role == PIN ? state.pinTries : state.pukTries) - 1);
        }
        try {
            byte[] reply = login.step(content);
            if (login.isEstablished()) {
                setTries(role, TokenState.MAX_TRIES);
            }
            return reply;
        } catch (IncorrectPinException e) {
            session.login = null;
            throw new Refusal(Refusal.BAD_KEY_AUTH_DATA);
        } catch (IllegalMesssageException e) {
            session.login = null;
            throw new Refusal(Refusal.INCORRECT_PARAM);
        }
    }

    private void setTries(int role, int tries) throws IOException {
        if (role == PIN) {
            state.pinTries = tries;
        } else {
            state.pukTries = tries;
        }
        save();
    }

    private static void requireLogin(Session session, int role) throws Refusal {
        if (!session.secured()) {
            throw new Refusal(Refusal.SESSION_NOT_AUTHORIZED);
        }
        if (session.role != role) {
            throw new Refusal(Refusal.ACCESS_DENIED);
        }
    }

    private static ByteArrayOutputStream requireSigning(Session session) throws Refusal {
        requireLogin(session, PIN);
        if (session.toSign == null) {
            throw new Refusal(Refusal.INCORRECT_PARAM);
        }
        return session.toSign;
    }

    /** Detached CMS made with the token's key; each signature advances the signature counter. */
    private byte[] sign(byte[] data) throws GeneralSecurityException, IOException {
        state.signCounter++;
        save();
        return StandInPki.sign(data, false, key, certificate);
    }

    /** Signs the document and puts it at the end of the queue; its id is derived from serial, counter and content. */
    private Doc queue(byte[] body) throws GeneralSecurityException, IOException {
        Doc doc = new Doc();
        doc.body = body;
        doc.sign = sign(body);
        doc.counter = state.signCounter;
        doc.shift = state.shiftNumber;
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(state.serial.getBytes(StandardCharsets.US_ASCII));
        digest.update(new Wire.Out().be(doc.counter, 4).bytes());
        doc.id = Arrays.copyOf(digest.digest(body), 16);
        state.documents.add(doc);
        return doc;
    }

    private int firstQueued() {
        for (int i = 0; i < state.documents.size(); i++) {
            if (state.documents.get(i).queued) {
                return i;
            }
        }
        return -1;
    }

    /** Range of queue indexes (removed documents inside it are empty slots) and the number of documents. */
    private byte[] queueSize() {
        int first = firstQueued();
        int range = 0;
        int count = 0;
        for (int i = Math.max(first, 0); first >= 0 && i < state.documents.size(); i++) {
            if (state.documents.get(i).queued) {
                range = i - first + 1;
                count++;
            }
        }
        return new Wire.Out().le(range, 2).le(0, 2).le(count, 2).bytes();
    }

    private Doc slot(int index) throws Refusal {
        int first = firstQueued();
        if (first < 0 || first + index >= state.documents.size()) {
            throw new Refusal(Refusal.BAD_FILE_INDEX);
        }
        Doc doc = state.documents.get(first + index);
        if (!doc.queued) {
            throw new Refusal(Refusal.NO_DATA);
        }
        return doc;
    }

    /** Ticket of the fiscal server: its CMS (chained to the stand-in root) encapsulates the id of the accepted document. */
    private void remove(byte[] sign, byte[] body) throws Refusal {
        byte[] id = verified(sign, body);
        for (Doc doc : state.documents) {
            if (doc.queued && Arrays.equals(doc.id, id)) {
                doc.queued = false;
                prune();
                return;
            }
        }
        throw new Refusal(Refusal.NO_DATA);
    }

    private byte[] verified(byte[] sign, byte[] body) throws Refusal {
        try {
            if (Arrays.equals(pki.verifyEncapsulated(sign), body)) {
                return body;
            }
        } catch (GeneralSecurityException e) {
            // a signature that does not verify is refused below
        }
        throw new Refusal(Refusal.BAD_SIGN);
    }

    /** Forgets the documents that left the queue, except those the open shift's reports count. */
    private void prune() {
        state.documents.removeIf(d -> !d.queued && !(state.shiftOpen && d.shift == state.shiftNumber));
    }

    /** Server time answer to the last time-sync request: the token's clock takes it over. */
    private void acceptTime(byte[] sign, byte[] document) throws Refusal {
        if (timeSyncRequest == null) {
            throw new Refusal(Refusal.BAD_SYNC_REQUEST_ID);
        }
        LocalDateTime server = Wire.date(verified(sign, document), 0);
        state.clockOffset = Duration.between(LocalDateTime.now(), server).toMillis();
        timeSyncRequest = null;
    }

    private LocalDateTime now() {
        return LocalDateTime.now().plus(Duration.ofMillis(state.clockOffset));
    }

    private void save() throws IOException {
        state.save(file);
    }
}
