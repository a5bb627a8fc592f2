// Stand-in for the servers the app talks to, which can't be had here: the connection broker
// (POST /pcoip-broker/xml, GET /ping), its web sign-in page (SIGN_IN_PATH), the desktop gateway's
// session provision (a TLS socket) and health replies (TCP and UDP 4172), the connectivity URL, each
// organisation's branding and feature flags, and the crash-report upload (kept on disk). Every
// answer is computed from the request and the data file (stubs/gateway/gateway.json:
// organisations, registration codes, users, passwords, desktops, branding, flags).
// Tests start it in-process with Gateway.start(); `main` starts it alone. It listens on this
// machine only; stubs/hosts points the app's host names here.
package gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.xml.parsers.DocumentBuilderFactory;

public class Gateway {
    public static final String SIGN_IN_REDIRECT = "https://skylight.local/?auth_code=";
    /** The sign-in page and its form, under the path the app watches for the login service. */
    public static final String SIGN_IN_PATH = "/WarpDriveLogin/GalaxyInternalService";
    private static final char[] STORE_PASSWORD = "changeit".toCharArray();
    private static Gateway sRunning;

    private final JsonObject mData;
    private final SSLContext mSslContext;
    private final String mCertificatePem;
    private final Map<String, Session> mSessions = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> mAuthCodes = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> mTokens = new ConcurrentHashMap<>();
    private final Map<String, String> mTickets = new ConcurrentHashMap<>();
    private final long mLastModified;
    private final File mUploads = new File(System.getProperty("gateway.uploads", "target/gateway-uploads"));
    private final AtomicInteger mFailingUploads = new AtomicInteger();
    private ServerSocket mTcpHealth;

    /** One broker session, named by its JSESSIONID cookie. */
    private static class Session {
        final String org;
        JsonObject user;
        final Set<String> pendingServed = ConcurrentHashMap.newKeySet();

        Session(String org) {
            this.org = org;
        }
    }

    public static synchronized Gateway start() throws Exception {
        if (sRunning == null) {
            sRunning = new Gateway(System.getProperty("gateway.data", "stubs/gateway/gateway.json"),
                    System.getProperty("gateway.keystore", "target/gateway.p12"));
            sRunning.listen();
        }
        return sRunning;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Gateway stand-in listening on 127.0.0.1:443 and :" + sRunning.provisionPort());
    }

    private Gateway(String dataFile, String keyStoreFile) throws Exception {
        mData = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        mLastModified = new File(dataFile).lastModified();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, STORE_PASSWORD);
        mSslContext = SSLContext.getInstance("TLS");
        mSslContext.init(keyManagers.getKeyManagers(), null, null);
        String alias = keyStore.aliases().nextElement();
        mCertificatePem = "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(keyStore.getCertificate(alias).getEncoded())
                + "\n-----END CERTIFICATE-----";
    }

    private int provisionPort() {
        return mData.get("provisionPort").getAsInt();
    }

    private void listen() throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        HttpsServer server = HttpsServer.create(new InetSocketAddress(local, 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(mSslContext));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/pcoip-broker/xml", exchange -> serve(exchange, this::broker));
        server.createContext(SIGN_IN_PATH, exchange -> serve(exchange, this::signIn));
        server.createContext("/", exchange -> serve(exchange, this::web));
        server.start();
        setTcpHealthCheckOpen(true);

        DatagramSocket udp = new DatagramSocket(4172, local);
        Thread udpHealth = new Thread(() -> {
            byte[] buffer = new byte[64];
            while (true) {
                try {
                    DatagramPacket probe = new DatagramPacket(buffer, buffer.length);
                    udp.receive(probe);
                    // A real path takes a little while; a zero round trip would read as no reply.
                    Thread.sleep(20);
                    byte[] reply = "healthy".getBytes(StandardCharsets.UTF_8);
                    udp.send(new DatagramPacket(reply, reply.length, probe.getSocketAddress()));
                } catch (Exception e) {
                    return;
                }
            }
        }, "gateway-udp-4172");
        udpHealth.setDaemon(true);
        udpHealth.start();

        SSLServerSocket provision = (SSLServerSocket) mSslContext.getServerSocketFactory().createServerSocket(provisionPort(), 50, local);
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = provision.accept();
                    new Thread(() -> provision(socket), "gateway-provision").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "gateway-provision-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Opens or closes the TCP 4172 health port (closed, connections are refused). */
    public synchronized void setTcpHealthCheckOpen(boolean open) throws IOException {
        if (!open && mTcpHealth != null) {
            mTcpHealth.close();
            mTcpHealth = null;
        } else if (open && mTcpHealth == null) {
            ServerSocket socket = new ServerSocket(4172, 50, InetAddress.getByName("127.0.0.1"));
            mTcpHealth = socket;
            Thread tcpHealth = new Thread(() -> {
                while (true) {
                    try (Socket client = socket.accept()) {
                        client.getOutputStream().write("healthy\n".getBytes(StandardCharsets.UTF_8));
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "gateway-tcp-4172");
            tcpHealth.setDaemon(true);
            tcpHealth.start();
        }
    }

    /** The next count crash-report uploads are refused with 503. */
    public void failUploads(int count) {
        mFailingUploads.set(count);
    }

    /** The crash-report uploads kept so far, oldest first. */
    public File[] uploads() {
        File[] files = mUploads.listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    private interface Handler {
        void handle(HttpExchange exchange) throws Exception;
    }

    private static void serve(HttpExchange exchange, Handler handler) {
        try {
            handler.handle(exchange);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String pcoip(String inner) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><pcoip-client version=\"2.1\" revision=\"0\">" + inner + "</pcoip-client>";
    }

    private static String result(String id) {
        return "<result><result-id>" + id + "</result-id></result>";
    }

    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    private String organisationFor(String registrationCode) {
        for (Map.Entry<String, JsonElement> org : mData.getAsJsonObject("organisations").entrySet()) {
            for (JsonElement code : org.getValue().getAsJsonObject().getAsJsonArray("codes")) {
                if (code.getAsString().equals(registrationCode)) {
                    return org.getKey();
                }
            }
        }
        return null;
    }

    private JsonObject user(String org, String username, String password) {
        for (JsonElement element : mData.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("org").getAsString().equals(org) && user.get("username").getAsString().equals(username)
                    && user.get("password").getAsString().equals(password)) {
                return user;
            }
        }
        return null;
    }

    private static String cookie(HttpExchange exchange, String name) {
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String pair : header.split(";")) {
                String[] parts = pair.trim().split("=", 2);
                if (parts.length == 2 && parts[0].equals(name)) {
                    return parts[1];
                }
            }
        }
        return null;
    }

    // ---- Broker ----

    private void broker(HttpExchange exchange) throws Exception {
        Element request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(read(exchange.getRequestBody()).getBytes(StandardCharsets.UTF_8)))
                .getDocumentElement();
        Element call = (Element) request.getElementsByTagName("*").item(0);
        String sessionId = cookie(exchange, "JSESSIONID");
        Session session = sessionId == null ? null : mSessions.get(sessionId);
        if (session == null) {
            sessionId = null;
        }
        String reply;
        switch (call.getTagName()) {
            case "hello":
                String org = organisationFor(text(call, "value"));
                if (org == null) {
                    reply = "<hello-resp>" + result("ERR_DOMAIN_NOT_FOUND") + "</hello-resp>";
                    break;
                }
                sessionId = newId();
                mSessions.put(sessionId, new Session(org));
                reply = "<hello-resp>" + result("HELLO_SUCCESSFUL")
                        + (call.getElementsByTagName("has-token").getLength() > 0 ? "<request-password/>"
                        : "<signed-url>" + escape("https://" + org + ".signin.example" + SIGN_IN_PATH + "?session=" + sessionId + "&client=android") + "</signed-url>")
                        + "</hello-resp>";
                break;
            case "authenticate":
                reply = authenticate(session, call);
                break;
            case "get-resource-list":
                reply = resourceList(session);
                break;
            case "allocate-resource":
                reply = allocate(session, sessionId, text(call, "resource-id"));
                break;
            default:
                reply = "<" + call.getTagName() + "-resp>" + result("OK") + "</" + call.getTagName() + "-resp>";
        }
        if (sessionId != null) {
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sessionId + "; Path=/; Secure");
        }
        send(exchange, 200, "text/xml; charset=UTF-8", pcoip(reply));
    }

    private String authenticate(Session session, Element call) {
        JsonObject user = null;
        if (session != null && "token".equals(call.getAttribute("method"))) {
            JsonObject tokenUser = mTokens.get(text(call, "auth-token"));
            if (tokenUser != null && session.org.equals(text(call, "domain"))
                    && tokenUser.equals(user(session.org, text(call, "username"), text(call, "password")))) {
                user = tokenUser;
            }
        } else if (session != null) {
            JsonObject codeUser = mAuthCodes.remove(String.valueOf(text(call, "auth-code")));
            if (codeUser != null && codeUser.get("org").getAsString().equals(session.org)) {
                user = codeUser;
            }
        }
        if (user == null) {
            return "<authenticate-resp>" + result("AUTH_FAILED") + "</authenticate-resp>";
        }
        session.user = user;
        String token = newId();
        mTokens.put(token, user);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String expiresAt = format.format(new Date(System.currentTimeMillis() + 10 * 3600 * 1000L));
        String directory = mData.getAsJsonObject("organisations").getAsJsonObject(session.org).get("directory").getAsString();
        return "<authenticate-resp>" + result("AUTH_SUCCESSFUL_AND_COMPLETE")
                + "<auth-token expires-at=\"" + expiresAt + "\">" + token + "</auth-token><to-client-variables>"
                + "<variable><name>OID4843-external-directory-id</name><value>" + directory + "</value></variable>"
                + "<variable><name>OID4843-client-permissions</name><value>RECONNECT</value></variable>"
                + "<variable><name>OID4843-allocation-retry-timeout</name><value>600</value></variable>"
                + "</to-client-variables></authenticate-resp>";
    }

    private String resourceList(Session session) {
        if (session == null || session.user == null) {
            return "<get-resource-list-resp>" + result("LIST_FAILED_NOT_AUTHENTICATED") + "</get-resource-list-resp>";
        }
        JsonArray desktops = session.user.getAsJsonArray("desktops");
        if (desktops.size() == 0) {
            return "<get-resource-list-resp>" + result("LIST_FAILED_NO_ENTITLEMENT") + "</get-resource-list-resp>";
        }
        StringBuilder reply = new StringBuilder("<get-resource-list-resp>" + result("LIST_SUCCESSFUL") + "<resources>");
        for (JsonElement element : desktops) {
            JsonObject desktop = element.getAsJsonObject();
            reply.append("<resource><resource-id>").append(desktop.get("id").getAsString())
                    .append("</resource-id><resource-name>").append(escape(desktop.get("name").getAsString()))
                    .append("</resource-name><resource-state>").append(desktop.get("state").getAsString())
                    .append("</resource-state><health-state>").append(desktop.get("health").getAsString())
                    .append("</health-state></resource>");
        }
        return reply.append("</resources></get-resource-list-resp>").toString();
    }

    /** A suspended desktop answers ALLOC_PENDING once per session while it resumes, then succeeds. */
    private String allocate(Session session, String sessionId, String resourceId) {
        JsonObject desktop = null;
        if (session != null && session.user != null) {
            for (JsonElement element : session.user.getAsJsonArray("desktops")) {
                if (element.getAsJsonObject().get("id").getAsString().equals(resourceId)) {
                    desktop = element.getAsJsonObject();
                }
            }
        }
        String state = desktop == null ? "" : desktop.get("state").getAsString();
        if (state.equals("SUSPENDED") && session.pendingServed.add(resourceId)) {
            return "<allocate-resource-resp>" + result("ALLOC_PENDING") + "<allocation-retry-time>1</allocation-retry-time></allocate-resource-resp>";
        }
        if (!state.equals("POWERED_ON") && !state.equals("SUSPENDED")) {
            return "<allocate-resource-resp>" + result("ALLOC_FAILED") + "</allocate-resource-resp>";
        }
        String ticket = newId();
        mTickets.put(ticket, sessionId);
        return "<allocate-resource-resp>" + result("ALLOC_SUCCESSFUL") + "<target><ip-address>"
                + mData.get("provisionHost").getAsString() + "</ip-address><hostname>gateway.example</hostname><sni>"
                + mCertificatePem + "</sni><port>" + provisionPort() + "</port><session-id>" + ticket
                + "</session-id></target></allocate-resource-resp>";
    }

    // ---- Connectivity, ping, branding, feature flags, crash reports ----

    private void web(HttpExchange exchange) throws Exception {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":.*", "");
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        boolean head = exchange.getRequestMethod().equals("HEAD");
        if (host.equals("connectivity.example") || exchange.getRequestURI().getPath().equals("/ping")) {
            send(exchange, 200, "text/plain", "ok");
        } else if (host.equals("crash-reports.example") && exchange.getRequestMethod().equals("POST")) {
            if (mFailingUploads.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                send(exchange, 503, "text/plain", "");
                return;
            }
            mUploads.mkdirs();
            Files.write(new File(mUploads, String.format("%06d.gz", uploads().length + 1)).toPath(), exchange.getRequestBody().readAllBytes());
            send(exchange, 200, "text/plain", "stored");
        } else if (host.equals("assets.example") && path.length == 5) {
            // /{env}/{region}/{org}/{locale}/{file}
            JsonObject org = mData.getAsJsonObject("organisations").getAsJsonObject(path[2]);
            JsonObject branding = org == null ? null : org.getAsJsonObject("branding");
            if (branding == null) {
                send(exchange, 404, "text/plain", "");
            } else if (path[4].equals("wsassets.json")) {
                exchange.getResponseHeaders().add("Last-Modified", httpDate(mLastModified));
                send(exchange, 200, "application/json", head ? "" : branding.get("config").toString());
            } else {
                JsonElement color = branding.getAsJsonObject("images").get(path[4]);
                if (color == null) {
                    send(exchange, 404, "text/plain", "");
                    return;
                }
                byte[] image = image(Integer.parseInt(color.getAsString(), 16));
                exchange.getResponseHeaders().add("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, image.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(image);
                }
            }
        } else if (host.equals("properties.example") && path.length == 4 && path[3].equals("wproperties.json")) {
            // /{env}/{partition}/{org}/wproperties.json
            JsonObject org = mData.getAsJsonObject("organisations").getAsJsonObject(path[2]);
            if (org == null) {
                send(exchange, 404, "text/plain", "");
                return;
            }
            exchange.getResponseHeaders().add("Last-Modified", httpDate(mLastModified));
            send(exchange, 200, "application/json", head ? "" : org.get("flags").toString());
        } else {
            send(exchange, 404, "text/plain", "");
        }
    }

    private static String httpDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", java.util.Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(millis));
    }

    /** A 64 x 32 logo of one solid colour (RGB), as a PNG. */
    private static byte[] image(int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 32; y++) {
            raw.write(0);
            for (int x = 0; x < 64; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteBuffer header = ByteBuffer.allocate(13).putInt(64).putInt(32).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(png, "IHDR", header.array());
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(compressed)) {
            deflater.write(raw.toByteArray());
        }
        chunk(png, "IDAT", compressed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(type.getBytes(StandardCharsets.US_ASCII));
        png.write(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- Sign-in page ----

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                fields.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String page(String session, String error) {
        return "<html><head><title>Sign in</title></head><body>" + (error == null ? "" : "<p class=\"error\">" + error + "</p>")
                + "<script src=\"" + SIGN_IN_PATH + "/page.js?pageId=warpdrive_login\"></script>"
                + "<form method=\"post\" action=\"" + SIGN_IN_PATH + "\"><input type=\"hidden\" name=\"session\" value=\"" + escape(session) + "\">"
                + "<input name=\"username\"><input type=\"password\" name=\"password\"><input name=\"mfa\">"
                + "<button type=\"submit\">Sign in</button></form><p id=\"legal-text\"></p></body></html>";
    }

    /** GET shows the form; POST with a good password redirects to the app with a new auth code. */
    private void signIn(HttpExchange exchange) throws Exception {
        String org = exchange.getRequestHeaders().getFirst("Host").split("\\.")[0];
        if (exchange.getRequestMethod().equals("GET")) {
            if (exchange.getRequestURI().getPath().endsWith("/page.js")) {
                // The page's own script; the app injects its handler when this loads.
                send(exchange, 200, "text/javascript", "");
                return;
            }
            String query = exchange.getRequestURI().getRawQuery();
            send(exchange, 200, "text/html; charset=UTF-8", page(form(query == null ? "" : query).getOrDefault("session", ""), null));
            return;
        }
        Map<String, String> fields = form(read(exchange.getRequestBody()));
        JsonObject user = user(org, fields.get("username"), fields.get("password"));
        if (user == null) {
            send(exchange, 200, "text/html; charset=UTF-8", page(fields.getOrDefault("session", ""), "Wrong user name or password."));
            return;
        }
        String code = newId();
        mAuthCodes.put(code, user);
        exchange.getResponseHeaders().add("Set-Cookie", "username=" + user.get("username").getAsString() + "; Path=/");
        exchange.getResponseHeaders().add("Set-Cookie", "domain_name=" + org + "; Path=/");
        exchange.getResponseHeaders().add("Location", SIGN_IN_REDIRECT + code);
        send(exchange, 302, "text/html", "");
    }

    // ---- Session provision ----

    /** Answers one provision request: the JSESSIONID must be the session the ticket was issued to. */
    private void provision(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            ByteArrayOutputStream request = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1) {
                request.write(c);
                if (request.toString(StandardCharsets.UTF_8).endsWith("</pcoip-client>")) {
                    break;
                }
            }
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(request.toByteArray()));
            Element root = document.getDocumentElement();
            String ticket = String.valueOf(text(root, "gateway-ticket"));
            String sessionId = text(root, "jsessionid");
            String reply;
            if (sessionId != null && sessionId.equals(mTickets.remove(ticket))) {
                reply = "<session-provision-resp>" + result("SESSION_PROVISION_SUCCESSFUL")
                        + "<target><ip-address>127.0.0.1</ip-address><hostname>desktop.example</hostname><sni>desktop.example</sni>"
                        + "<port>4172</port><session-id>" + newId() + "</session-id><connect-tag>" + newId()
                        + "</connect-tag></target></session-provision-resp>";
            } else {
                reply = "<session-provision-resp><result><result-id>SESSION_PROVISION_FAILED</result-id>"
                        + "<result-code>GENERIC_FAILURE</result-code><result-str>Unknown gateway ticket</result-str></result></session-provision-resp>";
            }
            s.getOutputStream().write(pcoip(reply).getBytes(StandardCharsets.UTF_8));
            s.getOutputStream().flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
