/*
 * Stand-in for the signing REST service that Idazki Delegado talks to (own code, for trying the
 * program here). It opens one transaction over the files given, serves their digests, checks
 * every signature posted back against its file with the certificate the client sent, and prints
 * what happens. It also answers requests sent to it as a proxy (absolute URI), optionally asking
 * for Basic proxy credentials, so that the client's manual proxy settings can be tried. With
 * --tls it serves https with the key of that PKCS#12 file, for the program's "s" URLs.
 *
 * java stubs/SigningService.java [--port 8080] [--context rest] [--lang es] [--algorithm sha256]
 *      [--client-min 3.0.0] [--client-max 9.9.9] [--client-last 3.6.2] [--proxy-user user:password]
 *      [--tls keystore.p12 password]
 *      [file ...]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SigningService {

    private final Map<String, String> options = new HashMap<>();
    private final List<Path> files = new ArrayList<>();
    private final String transactionId = UUID.randomUUID().toString();
    private X509Certificate certificate;

    public static void main(String[] args) throws Exception {
        SigningService service = new SigningService();
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("--")) {
                service.options.put(args[i].substring(2), args[++i]);
                if (args[i - 1].equals("--tls")) {
                    service.options.put("tls-password", args[++i]);
                }
            } else {
                service.files.add(Path.of(args[i]));
            }
        }
        service.start();
    }

    private String option(String name, String otherwise) {
        return options.getOrDefault(name, otherwise);
    }

    private void start() throws Exception {
        int port = Integer.parseInt(option("port", "8080"));
        String context = option("context", "rest");
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
        HttpServer server;
        if (options.containsKey("tls")) {
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
            server = https;
        } else {
            server = HttpServer.create(address, 0);
        }
        server.createContext("/" + context + "/", exchange -> {
            try {
                handle(exchange, exchange.getRequestURI().getPath().substring(context.length() + 2));
            } catch (Exception e) {
                e.printStackTrace();
                answer(exchange, 500, "text/plain", String.valueOf(e));
            }
        });
        server.start();
        say("listening on port " + port + ", transaction " + transactionId + " with " + files.size() + " file(s)");
        say("idazkidelegado://localhost:" + port + "/" + context + (server instanceof HttpsServer ? "/s/" : "/h/") + transactionId);
    }

    /**
     * TLS with the key and certificate chain of the --tls PKCS#12 file.
     */
    private SSLContext tlsContext() throws Exception {
        char[] password = option("tls-password", "").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (var in = Files.newInputStream(Path.of(options.get("tls")))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange, String path) throws Exception {
        String method = exchange.getRequestMethod();
        if (exchange.getRequestURI().isAbsolute()) {
            String expected = options.get("proxy-user");
            String given = exchange.getRequestHeaders().getFirst("Proxy-Authorization");
            if (expected != null && !("Basic " + Base64.getEncoder().encodeToString(expected.getBytes(StandardCharsets.UTF_8))).equals(given)) {
                say("proxy: credentials asked for " + method + " " + path);
                exchange.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"stub\"");
                answer(exchange, 407, "text/plain", "Proxy credentials needed");
                return;
            }
            say("proxy: " + method + " " + path + (given == null ? "" : " (authenticated)"));
        }
        say(method + " " + path);
        if (path.equals("version/info/get")) {
            answer(exchange, 200, "application/json", "{\"clientMinVersion\":\"" + option("client-min", "3.0.0")
                    + "\",\"clientMaxVersion\":\"" + option("client-max", "9.9.9")
                    + "\",\"restServerMinVersion\":\"1.0\",\"restServerMaxVersion\":\"1.0\",\"restServerLastVersion\":\"1.0\""
                    + ",\"clientLastVersion\":\"" + option("client-last", "3.6.2")
                    + "\",\"clientRepositoryUrl\":\"http://localhost/download\"}");
            return;
        }
        Matcher matcher = Pattern.compile("transactions/([^/]+)/(.+)").matcher(path);
        if (!matcher.matches() || !matcher.group(1).equals(transactionId)) {
            answer(exchange, 404, "text/plain", "No such transaction");
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        switch (method + " " + matcher.group(2)) {
            case "GET configuration/get":
                answer(exchange, 200, "application/json", "{\"lang\":\"" + option("lang", "es") + "\"}");
                break;
            case "GET input/count/get":
                answer(exchange, 200, "application/json", String.valueOf(files.size()));
                break;
            case "PUT hash/get":
                certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                        new ByteArrayInputStream(Base64.getMimeDecoder().decode(form(body, "x509"))));
                say("certificate: " + certificate.getSubjectX500Principal());
                answer(exchange, 200, "application/json", digests());
                break;
            case "POST signature/patch":
                checkSignatures(body);
                answer(exchange, 204, "text/plain", "");
                break;
            case "POST error/add":
                say("error: " + form(body, "error-message"));
                answer(exchange, 200, "text/plain", "OK");
                break;
            default:
                answer(exchange, 404, "text/plain", "Unknown call");
        }
    }

    private String algorithm() {
        return option("algorithm", "sha256");
    }

    private String digests() throws Exception {
        StringBuilder json = new StringBuilder("[");
        for (Path file : files) {
            byte[] digest = MessageDigest.getInstance(algorithm().toUpperCase().replace("SHA", "SHA-"))
                    .digest(Files.readAllBytes(file));
            json.append(json.length() > 1 ? "," : "").append("{\"digestValue\":\"")
                    .append(Base64.getEncoder().encodeToString(digest)).append("\",\"digestAlgorithm\":\"")
                    .append(algorithm()).append("\"}");
        }
        return json.append("]").toString();
    }

    /**
     * Each signature must be the PKCS#1 signature of its file, in the order of the digests.
     */
    private void checkSignatures(String body) throws Exception {
        List<String> signatures = new ArrayList<>();
        Matcher matcher = Pattern.compile("\"([^\"]*)\"").matcher(body);
        while (matcher.find()) {
            signatures.add(matcher.group(1));
        }
        say("signatures: " + signatures.size() + " for " + files.size() + " file(s)");
        for (int i = 0; i < files.size(); i++) {
            boolean verified = false;
            if (i < signatures.size() && certificate != null) {
                Signature signature = Signature.getInstance(algorithm().toUpperCase() + "withRSA");
                signature.initVerify(certificate.getPublicKey());
                signature.update(Files.readAllBytes(files.get(i)));
                verified = signature.verify(Base64.getDecoder().decode(signatures.get(i)));
            }
            say(files.get(i).getFileName() + ": " + (verified ? "verified" : "NOT verified")
                    + (certificate == null ? "" : " (" + certificate.getSubjectX500Principal() + ")"));
        }
    }

    private static String form(String body, String field) {
        for (String pair : body.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2 && URLDecoder.decode(parts[0], StandardCharsets.UTF_8).equals(field)) {
                return URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static void answer(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            exchange.getResponseBody().write(bytes);
        }
        exchange.close();
    }

    private static synchronized void say(String line) {
        System.out.println(line);
        System.out.flush();
    }
}
