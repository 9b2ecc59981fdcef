// Stand-in for the fiscal server and the backend cabinet: one HTTPS server on 127.0.0.1:443 answering the host
// names of BuildConfig (pointed here by stubs/hosts). The fiscal part is FiscalService, the cabinet part CabinetService.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import stubs.pki.StandInPki;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts the server stand-in. System properties: {@code stubs.state.dir} (default {@code stubs/state}),
 * {@code stubs.hosts} (default {@code stubs/hosts}), {@code stubs.data.dir} (default {@code stubs/data}),
 * {@code stubs.server.port} (default 443).
 */
public final class FiscalServerStandIn {

    /** One HTTP request as the services see it; {@code path} has no trailing slash. */
    public record Request(String method, String path, String host, byte[] body) {
        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    public record Response(int status, String contentType, byte[] body, Map<String, String> headers) {
        static Response json(int status, String json) {
            return new Response(status, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8), Map.of());
        }
    }

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private final Map<String, Handler> routes = new HashMap<>();

    /** Registers a handler for {@code METHOD path}; a path ending in {@code /*} takes every path below it. */
    void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    public static void main(String[] args) throws Exception {
        Path state = StandInPki.stateDir();
        StandInPki pki = StandInPki.loadOrCreate(state);
        pki.installTrust();

        List<String> hosts = readHosts(Paths.get(System.getProperty("stubs.hosts", "stubs/hosts")));
        Date notBefore = new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1));
        Date notAfter = new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(365));
        KeyPair tlsKey = StandInPki.generateKeyPair();
        X509Certificate tlsCertificate = pki.issue("CN=Cashbox Stand-in Server", hosts, Map.of(), notBefore, notAfter,
                tlsKey.getPublic());
        KeyPair signingKey = StandInPki.generateKeyPair();
        X509Certificate signingCertificate = pki.issue("CN=Cashbox Stand-in Fiscal Server", List.of(), Map.of(),
                notBefore, notAfter, signingKey.getPublic());

        Path serverState = Files.createDirectories(state.resolve("server"));
        Path data = Paths.get(System.getProperty("stubs.data.dir", "stubs/data"));
        FiscalServerStandIn server = new FiscalServerStandIn();
        new FiscalService(pki, serverState, signingKey.getPrivate(), signingCertificate).register(server);
        new CabinetService(pki, serverState, data).register(server);

        int port = Integer.getInteger("stubs.server.port", 443);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(tlsKey, tlsCertificate, pki.rootCertificate())));
        https.createContext("/", server::serve);
        https.setExecutor(Executors.newFixedThreadPool(4));
        https.start();
        System.out.println("Server stand-in on https://127.0.0.1:" + port + " for " + hosts + ", state in " + state.toAbsolutePath());
    }

    /** Every name the hosts file maps to 127.0.0.1. */
    private static List<String> readHosts(Path file) throws IOException {
        Set<String> names = new LinkedHashSet<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String[] fields = line.replaceAll("#.*", "").trim().split("\\s+");
            if (fields.length > 1 && fields[0].equals("127.0.0.1")) {
                names.addAll(List.of(fields).subList(1, fields.length));
            }
        }
        return new ArrayList<>(names);
    }

    private static SSLContext sslContext(KeyPair key, X509Certificate certificate, X509Certificate root) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("tls", key.getPrivate(), StandInPki.PASSWORD, new Certificate[]{certificate, root});
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(store, StandInPki.PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
        Response response;
        try (InputStream in = exchange.getRequestBody()) {
            Handler handler = find(method, path);
            response = handler == null
                    ? FiscalService.message(404, "Нет такого ресурса")
                    : handler.handle(new Request(method, path, exchange.getRequestHeaders().getFirst("Host"), in.readAllBytes()));
        } catch (Exception e) {
            e.printStackTrace();
            response = FiscalService.message(500, String.valueOf(e.getMessage()));
        }
        response.headers().forEach(exchange.getResponseHeaders()::set);
        if (response.contentType() != null) {
            exchange.getResponseHeaders().set("Content-Type", response.contentType());
        }
        byte[] body = response.body();
        exchange.sendResponseHeaders(response.status(), body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        System.out.println(LocalDateTime.now() + " " + exchange.getRequestHeaders().getFirst("Host") + " " + method + " "
                + exchange.getRequestURI() + " -> " + response.status());
    }

    /** Appends one line to a file of the state directory. */
    static synchronized void appendLine(Path file, String line) throws IOException {
        Files.writeString(file, line + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private Handler find(String method, String path) {
        Handler handler = routes.get(method + " " + path);
        for (int cut = path.lastIndexOf('/'); handler == null && cut > 0; cut = path.lastIndexOf('/', cut - 1)) {
            handler = routes.get(method + " " + path.substring(0, cut) + "/*");
        }
        return handler;
    }
}
