package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the HEMOTAG backend (the real one can't be had): HTTPS on this machine with the
 * certificate the app pins (res/raw/server) and its key beside this file. Users come from
 * users.csv. POST sign-in, GET api/patient_info and POST api/new_reading do the real work; a
 * backend started "down" answers 501 to everything.
 */
public final class Backend {
    // Stored readings by id: the "data" form field as posted.
    public final Map<Integer, String> readings = new TreeMap<>();
    private final Map<String, String[]> sessions = new ConcurrentHashMap<>();
    private final List<String[]> users;
    private final boolean down;
    private final HttpsServer server;

    private Backend(int port, boolean down) throws Exception {
        this.down = down;
        users = Files.readAllLines(Paths.get("stubs/backend/users.csv")).stream()
                .filter(line -> !line.startsWith("#")).map(line -> line.split(",")).collect(Collectors.toList());
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", this::handle);
        server.start();
    }

    public static Backend start(int port, boolean down) throws Exception {
        return new Backend(port, down);
    }

    public void stop() {
        server.stop(0);
    }

    private static SSLContext sslContext() throws Exception {
        Certificate certificate;
        try (InputStream in = Files.newInputStream(Paths.get("src/main/res/raw/server.crt"))) {
            certificate = CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
        String pem = new String(Files.readAllBytes(Paths.get("stubs/backend/server.key")), StandardCharsets.US_ASCII);
        byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
        PrivateKey key = KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(der));
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("server", key, new char[0], new Certificate[]{certificate});
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, new char[0]);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String[] user = authorization == null ? null : sessions.get(authorization.replace("Token token=", ""));
        JSONObject answer = new JSONObject();
        int status = 200;
        try {
            if (down) {
                status = 501;
                answer.put("error", "Not Implemented");
            } else if (path.equals("/sign-in") && exchange.getRequestMethod().equals("POST")) {
                user = users.stream().filter(u -> u[0].equals(form.get("username")) && u[1].equals(form.get("password")))
                        .findFirst().orElse(null);
                if (user != null) {
                    String token = UUID.randomUUID().toString();
                    sessions.put(token, user);
                    answer.put("hemotag", user[2]).put("access_token", token);
                }
            } else if (path.equals("/api/patient_info") && user != null) {
                answer.put("patient_name", user[3]).put("medical_center_name", user[4]);
            } else if (path.equals("/api/new_reading") && exchange.getRequestMethod().equals("POST") && user != null) {
                synchronized (readings) {
                    int id = readings.size() + 1;
                    readings.put(id, form.get("data"));
                    answer.put("id", id);
                }
            } else if (!path.equals("/sign-in") && !path.startsWith("/api/")) {
                status = 404;
            }
            if (status == 200 && answer.length() == 0) {
                status = 401;
                answer.put("error", "Invalid email or password");
            }
        } catch (org.json.JSONException e) {
            status = 500;
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
