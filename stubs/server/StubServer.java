// Stand-in for the app's menu/OTP/phone server, written for this project (JDK only; not part of the app).
// Run: java stubs/server/StubServer.java [port] [dataDir]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GET /mob/&lt;lang&gt;/&lt;file&gt;.json serves dataDir/&lt;lang&gt;/&lt;file&gt;.json;
 * /otp/request/&lt;phone&gt; "sends" a 6-digit code by SMS (printed to stdout);
 * /otp/verify/&lt;phone&gt;_&lt;code&gt; answers 200 for the last code sent, else 404;
 * /phone/&lt;phone&gt; records the number. Anything else is 404.
 */
public class StubServer {

    private static final Pattern MENU = Pattern.compile("/mob/([A-Za-z0-9_-]+)/([A-Za-z0-9_-]+\\.json)");
    private static final Pattern OTP_REQUEST = Pattern.compile("/otp/request/([^/]+)");
    private static final Pattern OTP_VERIFY = Pattern.compile("/otp/verify/([^/]+)_([^/_]+)");
    private static final Pattern PHONE = Pattern.compile("/phone/([^/]+)");

    private final HttpServer server;
    private final File dataDir;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();
    private final List<String> phones = new ArrayList<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private StubServer(HttpServer server, File dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    /**
     * Starts listening on all interfaces at port (0 picks a free one; see port()).
     * A port that cannot be bound gives an UncheckedIOException.
     */
    public static StubServer start(int port, File dataDir) {
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot listen on port " + port, e);
        }
        final StubServer stub = new StubServer(http, dataDir);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    stub.handle(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        http.setExecutor(stub.executor);
        http.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The code last sent to phone, or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** The numbers posted to /phone/, oldest first. */
    public synchronized List<String> postedPhones() {
        return Collections.unmodifiableList(new ArrayList<>(phones));
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = route(ex, path);
        System.out.println(ex.getRequestMethod() + " " + path + " -> " + status);
    }

    private int route(HttpExchange ex, String path) throws IOException {
        Matcher m = MENU.matcher(path);
        if (m.matches() && "GET".equals(ex.getRequestMethod())) {
            File file = new File(new File(dataDir, m.group(1)), m.group(2));
            if (!file.isFile()) return send(ex, 404, "text/plain", "not found");
            return send(ex, 200, "application/json; charset=utf-8", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        m = OTP_REQUEST.matcher(path);
        if (m.matches()) {
            String phone = m.group(1);
            String code = String.format("%06d", random.nextInt(1000000));
            synchronized (this) {
                codes.put(phone, code);
            }
            // Nothing is sent by SMS here; the code goes to stdout and can be read back with
            // lastCode(phone).
            System.out.println("SMS to " + phone + ": Your Acumen verification code is " + code);
            return send(ex, 200, "text/plain", "sent");
        }
        m = OTP_VERIFY.matcher(path);
        if (m.matches()) {
            boolean ok = m.group(2).equals(lastCode(m.group(1)));
            return ok ? send(ex, 200, "text/plain", "verified") : send(ex, 404, "text/plain", "wrong code");
        }
        m = PHONE.matcher(path);
        if (m.matches()) {
            synchronized (this) {
                phones.add(m.group(1));
            }
            return send(ex, 200, "text/plain", "recorded");
        }
        return send(ex, 404, "text/plain", "not found");
    }

    private static int send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        return status;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        StubServer stub = start(port, data);
        System.out.println("StubServer listening on port " + stub.port() + ", data " + data.getAbsolutePath());
    }
}
