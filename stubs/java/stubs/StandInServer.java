/*
 * Stand-in for the maker's servers (README "Stand-ins"): a local HTTPS server on 127.0.0.1:443
 * and :53878, which stubs/hosts points gitee.com, github.com and api.example at. GET serves the
 * files under stubs/server/<host>/<path> as they are (plain text holding the app's markers);
 * POST /check is accepted and recorded; POST /pro, the licence server, always refuses (no "c").
 * Its certificate is self-signed, made with keytool into <build dir>/stand-in/ at start, and the
 * JVM is pointed at it as trust store. Tests call start()/stop(); overrides and posts let a test
 * set a file's body and see what was posted. Run: java -cp target/test-classes stubs.StandInServer
 */
package stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    public static final int[] PORTS = {443, 53878};
    private static final String PASS = "stand-in";

    /** The POSTs received, as "path?form" in arrival order. */
    public static final List<String> posts = Collections.synchronizedList(new ArrayList<>());
    /** Bodies a test sets in place of the files, by "host/path". */
    public static final Map<String, String> overrides = new ConcurrentHashMap<>();
    private static final List<ServerSocket> servers = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in server on 127.0.0.1 ports 443, 53878, serving " + root().getAbsolutePath());
    }

    public static synchronized void start() throws Exception {
        if (!servers.isEmpty()) {
            return;
        }
        // Beside the compiled classes: <build dir>/test-classes/stubs/StandInServer.class -> <build dir>/stand-in.
        File dir = new File(new File(StandInServer.class.getResource("StandInServer.class").toURI())
                .getParentFile().getParentFile().getParentFile(), "stand-in");
        File keys = new File(dir, "server.p12");
        File trust = new File(dir, "trust.p12");
        if (!keys.exists() || !trust.exists()) {
            dir.mkdirs();
            keys.delete();
            trust.delete();
            File cert = new File(dir, "server.cer");
            keytool("-genkeypair", "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=stand-in", "-ext", "SAN=dns:gitee.com,dns:github.com,dns:api.example,dns:download.example,dns:localhost,ip:127.0.0.1",
                    "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", PASS);
            keytool("-exportcert", "-alias", "stand-in", "-keystore", keys.getPath(), "-storepass", PASS, "-file", cert.getPath());
            keytool("-importcert", "-noprompt", "-alias", "stand-in", "-file", cert.getPath(),
                    "-storetype", "PKCS12", "-keystore", trust.getPath(), "-storepass", PASS);
        }
        // Read when the app's OkHttp client is built (after this).
        System.setProperty("javax.net.ssl.trustStore", trust.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            ks.load(in, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        for (int port : PORTS) {
            ServerSocket server = ssl.getServerSocketFactory().createServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress("127.0.0.1", port), 50);
            servers.add(server);
            Thread accept = new Thread(() -> {
                while (!server.isClosed()) {
                    try {
                        Socket socket = server.accept();
                        new Thread(() -> serve(socket), "stand-in-" + port).start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }, "stand-in-accept-" + port);
            accept.start();
        }
    }

    public static synchronized void stop() {
        for (ServerSocket server : servers) {
            try {
                server.close();
            } catch (IOException e) {
                // already closed
            }
        }
        servers.clear();
    }

    private static File root() {
        File dir = new File("stubs/server");
        return dir.isDirectory() ? dir : new File("../stubs/server");
    }

    /** One request per connection (HTTP/1.1, "Connection: close"). */
    private static void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(10000);
            InputStream in = s.getInputStream();
            String[] request = readLine(in).split(" ");
            String host = "";
            int length = 0;
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                String name = colon < 0 ? line : line.substring(0, colon).trim().toLowerCase();
                String value = colon < 0 ? "" : line.substring(colon + 1).trim();
                if (name.equals("host")) host = value.replaceAll(":\\d+$", "");
                if (name.equals("content-length")) length = Integer.parseInt(value);
            }
            String path = URLDecoder.decode(request[1].replaceAll("\\?.*", ""), StandardCharsets.UTF_8);
            int status = 200;
            String body;
            if ("POST".equals(request[0])) {
                String form = new String(in.readNBytes(length), StandardCharsets.UTF_8);
                posts.add(path + "?" + URLDecoder.decode(form, StandardCharsets.UTF_8));
                // The licence server knows no order, so the reply carries no "c".
                body = "/pro".equals(path) ? "{}" : "ok";
            } else {
                String key = host + path;
                body = overrides.get(key);
                File file = new File(root(), key);
                if (body == null && !key.contains("..") && file.isFile()) {
                    body = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                }
                if (body == null) {
                    status = 404;
                    body = "Not Found";
                }
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: text/plain; charset=utf-8\r\n"
                    + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(bytes);
            out.flush();
        } catch (Exception e) {
            // a client that went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') sb.append((char) c);
        }
        return sb.toString();
    }

    private static void keytool(String... args) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add(System.getProperty("java.home") + "/bin/keytool");
        Collections.addAll(cmd, args);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + out);
        }
    }
}
