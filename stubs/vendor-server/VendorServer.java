/*
 * Stand-in for the vendor's HTTPS server, which can't be had here. Run it with
 *   java stubs/vendor-server/VendorServer.java [port] [folder]
 * from the project's root (port 443 and stubs/vendor-server/files by default). Its certificate
 * for the vendor's domains is made once with the JDK's keytool into KEYSTORE, which the tests
 * trust (surefire's -Djavax.net.ssl.trustStore).
 *
 * GET  /<type>/file_list.plist   every file under <folder>/<type>/ with its version (a SHA-1 of
 *                                its bytes), as a plist dictionary of path to version
 * GET  /<type>/<path>            that file
 * POST /record_users_action.php  records the posted form fields with the Host they were sent to
 * GET  /record_users_action.php  the recorded actions, one form-encoded line each, oldest first
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class VendorServer {

    static final String FILE_LIST = "file_list.plist";
    static final String RECORD = "/record_users_action.php";
    /**
     * KEYSTORE is relative to the working directory, which is why the server must be started from
     * the project root; PASSWORD guards both the store and its key.
     */
    static final String KEYSTORE = "stubs/vendor-server/vendor-server.p12", PASSWORD = "vendor-server";

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        // Made absolute and normalized so that the startsWith checks below compare paths of the
        // same form.
        Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/vendor-server/files").toAbsolutePath().normalize();
        // Held only in memory, so a restart begins with no records; every access locks the list.
        List<String> records = new ArrayList<>();

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext(Paths.get(KEYSTORE))));
        // One context at / serves every path; the record path is tested first, so it never reaches
        // the file lookup.
        server.createContext("/", exchange -> {
            try {
                String path = exchange.getRequestURI().getPath();
                if (path.equals(RECORD) && exchange.getRequestMethod().equals("POST")) {
                    String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    synchronized (records) {
                        // The Host header tells which vendor host the client posted to: a form a=1
                        // sent to uat.app-vendor.example is kept as
                        // host=uat.app-vendor.example&a=1.
                        records.add("host=" + exchange.getRequestHeaders().getFirst("Host") + "&" + form);
                    }
                    System.out.println("recorded " + form);
                    send(exchange, 200, "OK".getBytes(StandardCharsets.UTF_8));
                } else if (path.equals(RECORD)) {
                    synchronized (records) {
                        // Lines are joined with no trailing newline; with no records the body is
                        // empty, which send turns into a 200 with no content.
                        send(exchange, 200, String.join("\n", records).getBytes(StandardCharsets.UTF_8));
                    }
                } else if (path.endsWith("/" + FILE_LIST)) {
                    // Drops the leading slash and the file name but keeps the trailing slash:
                    // /books/file_list.plist resolves books/ under folder, and a bare
                    // /file_list.plist resolves folder itself and lists every file.
                    Path type = folder.resolve(path.substring(1, path.length() - FILE_LIST.length())).normalize();
                    // Normalizing before startsWith turns away paths that climb out of folder
                    // through .. segments.
                    if (!type.startsWith(folder) || !Files.isDirectory(type)) {
                        send(exchange, 404, new byte[0]);
                    } else {
                        send(exchange, 200, fileList(type).getBytes(StandardCharsets.UTF_8));
                    }
                } else {
                    // Any other path names a file under folder; a directory or a missing file gets
                    // 404.
                    Path file = folder.resolve(path.substring(1)).normalize();
                    if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
                        send(exchange, 404, new byte[0]);
                    } else {
                        send(exchange, 200, Files.readAllBytes(file));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, new byte[0]);
            }
        });
        server.start();
        System.out.println("vendor server stand-in on port " + port + ", files from " + folder);
    }

    static SSLContext sslContext(Path store) throws Exception {
        // The key pair is made only when the store file is missing, so the certificate the tests
        // trust stays the same across restarts.
        if (!Files.exists(store)) {
            // The SAN lists both vendor hosts so one certificate serves either; it is valid for
            // 3650 days.
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "vendor", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=apps.app-vendor.example",
                    "-ext", "SAN=dns:apps.app-vendor.example,dns:uat.app-vendor.example",
                    "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", PASSWORD).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool could not make " + store);
            }
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // Null trust managers and random source take the JDK defaults.
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    static String fileList(Path type) throws Exception {
        StringBuilder plist = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<dict>\n");
        List<Path> files;
        // walk descends into subfolders, and sorting keeps the keys in the same order on every
        // call.
        try (Stream<Path> walk = Files.walk(type)) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        for (Path file : files) {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(file));
            StringBuilder version = new StringBuilder();
            // The version is the first 6 bytes of the SHA-1 as 12 hex digits; %02x formats a Byte
            // by its 8 bits, so a byte of -1 prints as ff, not as a longer negative form.
            for (int i = 0; i < 6; i++) {
                version.append(String.format("%02x", digest[i]));
            }
            // Keys are paths relative to the type folder, with backslashes turned into forward
            // slashes so they read the same on every platform.
            plist.append("\t<key>").append(type.relativize(file).toString().replace('\\', '/')).append("</key>\n")
                 .append("\t<string>").append(version).append("</string>\n");
        }
        return plist.append("</dict>\n</plist>\n").toString();
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        // A length of -1 tells HttpExchange there is no body; 0 would mean a chunked body of any
        // length, so an empty body must use -1.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        // Closing the response stream ends the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
