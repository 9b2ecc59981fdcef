// Stand-in for the backend cabinet: cashier logins (bcrypt users, the program's salt and cipher scheme), password
// change, cashbox info and goods from stubs/data, and e-mail requests appended to an outbox file.
package stubs.server;

import by.raldatro.cashbox.domain.ExtensionsKt;
import by.raldatro.cashbox.domain.pojo.MerchUser;
import by.raldatro.cashbox.domain.pojo.goods.GoodsGroup;
import by.raldatro.cashbox.domain.pojo.goods.GoodsItem;
import by.raldatro.cashbox.domain.pojo.goods.GoodsResponse;
import by.raldatro.corelib.cashbox.pojo.CashboxInfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import stubs.pki.StandInPki;
import stubs.server.FiscalServerStandIn.Request;
import stubs.server.FiscalServerStandIn.Response;
import stubs.server.SignatureCheck.Refusal;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.time.OffsetDateTime;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

final class CabinetService {

    private static final String SIGNED = "/proxy/rsCashAppsWeb/noauth/avcashdesk/";
    private static final String DIRECT = "/rsCashAppsWeb/noauth/";

    /** Error codes for the client (BackendError.errCodeForClient). */
    static final int WRONG_CREDENTIALS = 1;
    static final int UNKNOWN_CASHBOX = 2;
    static final int BAD_REQUEST = 3;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A cabinet user: bcrypt hash of the password and the MerchUser the login answers. */
    record Account(String passwordHash, MerchUser user) {
    }

    /** A registered cashbox: the token's UNP and registration number, its merchant and the info the cabinet answers. */
    record Cashbox(String unp, String registrationNumber, long merchantId, CashboxInfo info) {
    }

    /** A merchant's goods. */
    record Goods(long merchantId, List<GoodsItem> goods, List<GoodsGroup> groups) {
    }

    /** The request of a signed cabinet call: the payload, its signer and the cashbox registered for that signer. */
    private record Signed(JsonObject payload, X509Certificate signer, Cashbox cashbox) {
    }

    private interface SignedHandler {
        Response handle(Signed request) throws Exception;
    }

    private final SignatureCheck signatures;
    private final Path users;
    private final Path outbox;
    private final Path data;
    /** Server salts handed out and not used yet, by login. */
    private final Map<String, String> salts = new ConcurrentHashMap<>();

    CabinetService(StandInPki pki, Path state, Path data) throws IOException {
        this.signatures = new SignatureCheck(pki);
        this.users = state.resolve("users.json");
        this.outbox = state.resolve("outbox.jsonl");
        this.data = data;
        if (!Files.exists(users)) {
            Files.copy(data.resolve("users.json"), users);
        }
    }

    void register(FiscalServerStandIn server) {
        server.route("POST", SIGNED + "salt-pk", signed(r -> salt(r.payload().get("login").getAsString(), r.cashbox())));
        server.route("POST", SIGNED + "login-pk", signed(this::login));
        server.route("POST", SIGNED + "info-pk", signed(this::info));
        server.route("POST", SIGNED + "warehouse/upload/goods-all", signed(this::goods));
        server.route("POST", SIGNED + "checks/send-to-email", signed(r -> email(r, "cheque", "value", "docIds")));
        server.route("POST", SIGNED + "checks/x-report/send-to-email", signed(this::xReportEmail));
        server.route("POST", DIRECT + "crypto/salt", r -> salt(json(r.text()).get("value").getAsString(), null));
        server.route("PUT", DIRECT + "login/temp-password", this::changePassword);
    }

    /**
     * The signed-JSON envelope of createSignedJson: {"payload": canonical JSON, "signature": Base64 detached CMS over the
     * payload, "certificate": Base64 token certificate}; the signer must be the token of a registered cashbox.
     */
    private FiscalServerStandIn.Handler signed(SignedHandler handler) {
        return request -> {
            JsonObject envelope = json(request.text());
            String payload = envelope.get("payload").getAsString();
            try {
                X509Certificate signer = signatures.check("cms", envelope.get("signature").getAsString(),
                        envelope.get("certificate").getAsString(), payload.getBytes(StandardCharsets.UTF_8));
                String unp = SignatureCheck.checkIdentity(signer, StandInPki.OID_UNP, null, "УНП");
                String number = SignatureCheck.checkIdentity(signer, StandInPki.OID_REGISTRATION_NUMBER, null, "регистрационный номер");
                Cashbox cashbox = read("cashboxes.json", new TypeToken<List<Cashbox>>() { }).stream()
                        .filter(c -> c.unp().equals(unp) && c.registrationNumber().equals(number)).findFirst().orElse(null);
                if (cashbox == null) {
                    return error(404, UNKNOWN_CASHBOX, "Касса УНП " + unp + " рег. № " + number + " не зарегистрирована");
                }
                return handler.handle(new Signed(json(payload), signer, cashbox));
            } catch (Refusal refusal) {
                return error(403, refusal.code, refusal.getMessage());
            }
        };
    }

    /**
     * Salt = bcrypt vector of the user's hash (29) + encrypt(server salt, hash): only the right password gives the
     * derivation (the hash) that decrypts the server salt; the client answers encrypt(hash, server salt).
     */
    private Response salt(String login, Cashbox cashbox) throws IOException {
        Account account = account(login);
        if (account == null || cashbox != null && !same(account.user().getMerchantId(), cashbox.merchantId())) {
            return error(400, WRONG_CREDENTIALS, "Неверный логин или пароль");
        }
        String serverSalt = HexFormat.of().formatHex(randomBytes());
        salts.put(login, serverSalt);
        String hash = account.passwordHash();
        return value(hash.substring(0, 29) + ExtensionsKt.encrypt(serverSalt, hash));
    }

    private Response login(Signed request) throws IOException {
        String login = request.payload().get("login").getAsString();
        Account account = account(login);
        if (account == null || !same(account.user().getMerchantId(), request.cashbox().merchantId())
                || !account.passwordHash().equals(decryptWithSalt(login, request.payload().get("password").getAsString()))) {
            return error(400, WRONG_CREDENTIALS, "Неверный логин или пароль");
        }
        return Response.json(200, GSON.toJson(account.user()));
    }

    /** Decrypts {@code token (32) + ciphertext} with the server salt last given to the login (used once); null if that fails. */
    private String decryptWithSalt(String login, String encrypted) {
        String serverSalt = salts.remove(login);
        try {
            return serverSalt == null ? null : ExtensionsKt.decrypt(encrypted.substring(32), serverSalt, encrypted.substring(0, 32));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Response info(Signed request) throws Refusal {
        SignatureCheck.checkIdentity(request.signer(), StandInPki.OID_TOKEN_SERIAL, request.payload().get("sn").getAsString(), "номер СКО");
        return Response.json(200, GSON.toJson(request.cashbox().info()));
    }

    private Response goods(Signed request) throws IOException {
        long merchant = request.cashbox().merchantId();
        List<Goods> all = read("goods.json", new TypeToken<List<Goods>>() { });
        List<Goods> own = all.stream().filter(g -> g.merchantId() == merchant).collect(Collectors.toList());
        return Response.json(200, GSON.toJson(new GoodsResponse(
                own.stream().flatMap(g -> g.goods().stream()).collect(Collectors.toList()),
                own.stream().flatMap(g -> g.groups().stream()).collect(Collectors.toList()))));
    }

    private Response xReportEmail(Signed request) throws IOException, Refusal {
        JsonObject report = request.payload().getAsJsonObject("report");
        SignatureCheck.checkIdentity(request.signer(), StandInPki.OID_UNP, report.get("unp").getAsString(), "УНП");
        if (!report.get("cashRegisterId").getAsString().equals(StandInPki.commonName(request.signer()))) {
            return error(400, BAD_REQUEST, "Отчёт не этой кассы");
        }
        return email(request, "x-report", "report", "report");
    }

    /** Appends the e-mail request to the outbox: what to send ({@code content} of the payload, as {@code name}), where, for which cashbox. */
    private Response email(Signed request, String kind, String content, String name) throws IOException {
        String email = request.payload().get("email").getAsString();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return error(400, BAD_REQUEST, "Неверный адрес электронной почты: " + email);
        }
        JsonObject line = new JsonObject();
        line.addProperty("received", OffsetDateTime.now().toString());
        line.addProperty("kind", kind);
        line.addProperty("email", email);
        line.addProperty("unp", request.cashbox().unp());
        line.addProperty("registrationNumber", request.cashbox().registrationNumber());
        line.addProperty("cashRegisterId", StandInPki.commonName(request.signer()));
        line.add(name, request.payload().get(content));
        FiscalServerStandIn.appendLine(outbox, line.toString());
        return value(true);
    }

    /** Both passwords come as encrypt(bcrypt derivation, server salt); the new derivation becomes the user's hash. */
    private synchronized Response changePassword(Request request) throws IOException {
        JsonObject body = json(request.text());
        String login = body.get("login").getAsString();
        String serverSalt = salts.get(login);
        Account account = account(login);
        if (account == null || !account.passwordHash().equals(decryptWithSalt(login, body.get("oldPassword").getAsString()))) {
            return error(400, WRONG_CREDENTIALS, "Неверный логин или старый пароль");
        }
        salts.put(login, serverSalt);
        String newHash = decryptWithSalt(login, body.get("newPassword").getAsString());
        if (newHash == null || !newHash.startsWith(account.passwordHash().substring(0, 29)) || newHash.length() != 60) {
            return error(400, BAD_REQUEST, "Новый пароль не зашифрован солью сервера");
        }
        List<Account> accounts = read(users, new TypeToken<List<Account>>() { });
        accounts.replaceAll(a -> a.user().getLogin().equals(login) ? new Account(newHash, a.user()) : a);
        Files.writeString(users, GSON.toJson(accounts), StandardCharsets.UTF_8);
        return value(true);
    }

    private Account account(String login) throws IOException {
        return read(users, new TypeToken<List<Account>>() { }).stream()
                .filter(a -> a.user().getLogin().equals(login)).findFirst().orElse(null);
    }

    private static byte[] randomBytes() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    private static boolean same(Long merchantId, long other) {
        return merchantId != null && merchantId == other;
    }

    private <T> T read(String file, TypeToken<T> type) throws IOException {
        return read(data.resolve(file), type);
    }

    private synchronized <T> T read(Path file, TypeToken<T> type) throws IOException {
        return GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), type.getType());
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static Response value(Object value) {
        JsonObject json = new JsonObject();
        json.add("value", GSON.toJsonTree(value));
        return Response.json(200, json.toString());
    }

    /** The cabinet's error body: the fields of BackendError. */
    private static Response error(int status, int code, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("errCodeForClient", code);
        json.addProperty("errMessForClient", message);
        json.addProperty("errCodeOriginal", String.valueOf(code));
        json.addProperty("errMessOriginal", message);
        return Response.json(status, json.toString());
    }
}
