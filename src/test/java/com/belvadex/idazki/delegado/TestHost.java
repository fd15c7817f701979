/*
 * Prepares what the integration tests need and drives external processes for them. settings()
 * rewrites the program's settings folder from the shipped resource files. p12(), nssProfile(),
 * softhsmToken() and siteTruststore() build keys and stores under target/test-work with keytool,
 * the NSS tools and softhsm2-util, and skip the work when their output already exists. Stub and
 * program() start the signing service stub and the program as child JVMs, and keys() finds the
 * program's window with xdotool and types into it. Started programs are recorded for
 * stopPrograms(), and a shutdown hook restores the shipped settings when the JVM exits.
 */
package com.belvadex.idazki.delegado;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Test helper: the settings files, test keys and stores, the stand-in service and the program
 * itself, each run as its own process, driven by keyboard through xdotool.
 */
public final class TestHost {

    /**
     * Resolved against the test JVM's working directory when the class loads. Every generated key,
     * store, profile and both log files live here, so deleting the folder forces everything to be
     * rebuilt.
     */
    public static final Path WORK = Paths.get("target/test-work").toAbsolutePath();
    /**
     * Taken from the test JVM and passed to each program as -Duser.home, so the tests and the
     * program use the same home folder.
     */
    public static final Path HOME = Paths.get(System.getProperty("user.home")).toAbsolutePath();
    /**
     * An absolute system folder rather than one under WORK, so settings() needs write access
     * there, and its changes outlive a single test until the shutdown hook rewrites them.
     */
    public static final Path SETTINGS = Paths.get("/usr/local/idazki-desktop");
    public static final Path SHIPPED = Paths.get("src/main/resources/resources").toAbsolutePath();
    public static final String SOFTHSM = "/usr/lib/softhsm/libsofthsm2.so";
    /**
     * Store password of every PKCS#12 file and keystore built here; pk12util also gets it when
     * importing.
     */
    public static final String PASSWORD = "secret";
    /**
     * User PIN of the SoftHSM2 token, and the destination store password of the import into it.
     */
    public static final String PIN = "1234";
    public static final String WINDOW = "BELVADEX";
    /**
     * Holds every process program() starts until stopPrograms() kills and forgets them; the
     * copy-on-write list lets forEach run while another thread adds.
     */
    private static final List<Process> PROGRAMS = new CopyOnWriteArrayList<>();
    /**
     * Each entry becomes an --add-exports=...=ALL-UNNAMED option of the program's JVM, which opens
     * these JDK-internal packages to code on its class path.
     */
    private static final List<String> EXPORTS = Arrays.asList("java.base/sun.security.x509",
            "java.base/sun.security.util", "jdk.crypto.cryptoki/sun.security.pkcs11",
            "jdk.crypto.cryptoki/sun.security.pkcs11.wrapper");

    static {
        // The shipped settings are put back when the tests end.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                // An empty map with no drivers copies all three shipped files unchanged, which
                // undoes whatever a test set.
                settings(Map.of());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }));
    }

    private TestHost() {
    }

    /**
     * The shipped settings with the given values changed, and the PKCS#11 drivers given.
     */
    public static void settings(Map<String, String> values, String... drivers) throws IOException {
        Files.createDirectories(SETTINGS);
        // Each file is read fresh from SHIPPED, so values set by an earlier call leave no trace.
        for (String name : List.of("izenpesigner-desktop.properties", "izenpesigner-proxy.properties")) {
            Properties properties = new Properties();
            try (Reader reader = Files.newBufferedReader(SHIPPED.resolve(name))) {
                properties.load(reader);
            }
            // Only keys the shipped file already has are replaced, and any other key is dropped
            // silently. For example, Map.of("mozillaUserProfile", "") changes that value only if
            // the shipped file defines it.
            values.forEach((key, value) -> {
                if (properties.containsKey(key)) {
                    properties.setProperty(key, value);
                }
            });
            // Properties.store writes the file in its own format, so the shipped comments and key
            // order are not kept.
            try (OutputStream out = Files.newOutputStream(SETTINGS.resolve(name))) {
                properties.store(out, null);
            }
        }
        // With no drivers, the shipped pkcs11.properties is copied line for line. With drivers,
        // each string becomes one line and the shipped content is left out.
        Files.write(SETTINGS.resolve("pkcs11.properties"), drivers.length == 0
                ? Files.readAllLines(SHIPPED.resolve("pkcs11.properties")) : Arrays.asList(drivers));
    }

    /**
     * Stdout and stderr both go to commands.log, which each call overwrites, so the log shows only
     * the latest command. A command still running after 120 seconds fails the test; otherwise the
     * exit value is returned for the caller to check.
     */
    public static int run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(WORK.resolve("commands.log").toFile()).start();
        assertTrue(process.waitFor(120, TimeUnit.SECONDS), String.join(" ", command));
        return process.exitValue();
    }

    /**
     * A PKCS#12 file with one RSA key and certificate, CN "Prueba name", made once by keytool.
     */
    public static Path p12(String name, String keyUsage) throws Exception {
        // Reuse depends on the name alone: once name.p12 exists, a later call with another
        // keyUsage returns the old file until WORK is cleaned.
        Path file = WORK.resolve(name + ".p12");
        if (!Files.exists(file)) {
            Files.createDirectories(WORK);
            assertEquals(0, run("keytool", "-genkeypair", "-alias", name, "-keyalg", "RSA", "-keysize", "2048",
                    "-dname", "CN=Prueba " + name + ",O=Test", "-ext", "KeyUsage=" + keyUsage, "-validity", "365",
                    "-storetype", "PKCS12", "-keystore", file.toString(), "-storepass", PASSWORD));
        }
        return file;
    }

    public static Path p12() throws Exception {
        return p12("firma", "digitalSignature,nonRepudiation");
    }

    /**
     * A Firefox profile whose NSS database holds the given PKCS#12 files.
     */
    public static Path nssProfile(String name, Path... p12) throws Exception {
        Path profile = WORK.resolve(name);
        // An existing folder is returned as it is, so p12 files passed in a later call are not
        // imported.
        if (!Files.exists(profile)) {
            Files.createDirectories(profile);
            assertEquals(0, run("certutil", "-N", "-d", "sql:" + profile, "--empty-password"));
            for (Path file : p12) {
                // Each file is opened with PASSWORD; -K "" is the empty password of the database
                // that certutil -N made.
                assertEquals(0, run("pk12util", "-i", file.toString(), "-d", "sql:" + profile, "-W", PASSWORD, "-K", ""));
            }
        }
        return profile;
    }

    /**
     * A SoftHSM2 token (SOFTHSM2_CONF, set by the build) with the key and certificate of p12().
     */
    public static void softhsmToken() throws Exception {
        Path tokens = WORK.resolve("tokens");
        // The token folder acts as the marker: if it exists, the whole token setup is skipped.
        if (!Files.exists(tokens)) {
            Files.createDirectories(tokens);
            // Points SoftHSM2 at a token folder inside WORK. SOFTHSM2_CONF must be set in the
            // environment, because Paths.get(null) throws.
            Files.writeString(Paths.get(System.getenv("SOFTHSM2_CONF")), "directories.tokendir = " + tokens + "\n");
            assertEquals(0, run("softhsm2-util", "--init-token", "--free", "--label", "card", "--pin", PIN, "--so-pin", "5678"));
            Path config = WORK.resolve("softhsm.cfg");
            // SunPKCS11 configuration for keytool; slotListIndex 0 selects the first slot the
            // library lists.
            Files.writeString(config, "name = SoftHSM\nlibrary = " + SOFTHSM + "\nslotListIndex = 0\n");
            // Copies the firma key and certificate of p12() into the token, logging in with PIN as
            // the destination store password.
            assertEquals(0, run("keytool", "-importkeystore", "-srckeystore", p12().toString(), "-srcstoretype", "PKCS12",
                    "-srcstorepass", PASSWORD, "-destkeystore", "NONE", "-deststoretype", "PKCS11", "-addprovider",
                    "SunPKCS11", "-providerArg", config.toString(), "-deststorepass", PIN));
        }
    }

    /**
     * A CA made here, the stand-in's TLS key for localhost signed by it (tls.p12), and a folder
     * holding an idazki-desktop-ssl.truststore with that CA, as a site adds its own CA.
     */
    public static Path siteTruststore() throws Exception {
        Path folder = WORK.resolve("site-trust");
        if (!Files.exists(folder)) {
            Files.createDirectories(folder);
            String ca = WORK.resolve("ca.p12").toString();
            String tls = WORK.resolve("tls.p12").toString();
            String caPem = WORK.resolve("ca.pem").toString();
            String request = WORK.resolve("tls.csr").toString();
            String reply = WORK.resolve("tls.pem").toString();
            // Order matters here. The CA certificate is imported into tls.p12 before the signed
            // reply, because keytool must chain the reply to a certificate already in the store.
            // The reply then replaces the self-signed localhost certificate, and the last step
            // puts only the CA certificate into the JKS truststore.
            for (String[] command : new String[][] {
                    {"-genkeypair", "-alias", "ca", "-keyalg", "RSA", "-dname", "CN=Test CA", "-ext", "bc:c", "-keystore", ca},
                    {"-genkeypair", "-alias", "tls", "-keyalg", "RSA", "-dname", "CN=localhost", "-keystore", tls},
                    {"-exportcert", "-alias", "ca", "-rfc", "-file", caPem, "-keystore", ca},
                    {"-certreq", "-alias", "tls", "-file", request, "-keystore", tls},
                    {"-gencert", "-alias", "ca", "-ext", "SAN=dns:localhost", "-infile", request, "-outfile", reply, "-keystore", ca},
                    {"-importcert", "-alias", "ca", "-file", caPem, "-noprompt", "-keystore", tls},
                    {"-importcert", "-alias", "tls", "-file", reply, "-keystore", tls},
                    {"-importcert", "-alias", "ca", "-file", caPem, "-noprompt", "-storetype", "JKS",
                            "-keystore", folder.resolve("idazki-desktop-ssl.truststore").toString()}}) {
                List<String> keytool = new ArrayList<>(List.of("keytool"));
                keytool.addAll(Arrays.asList(command));
                // Every step, whatever its store, gets the same PASSWORD.
                keytool.addAll(List.of("-storepass", PASSWORD));
                assertEquals(0, run(keytool.toArray(new String[0])), String.join(" ", command));
            }
        }
        return folder;
    }

    /**
     * Binding port 0 makes the system pick an unused port; the socket is closed before returning
     * so that the caller can bind that number.
     */
    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * The stand-in signing service, with its printed lines.
     */
    static final class Stub implements AutoCloseable {
        /**
         * The reader thread fills this list while waitFor() and url() read it from the test
         * thread, hence a copy-on-write list; lines are never removed.
         */
        final List<String> lines = new CopyOnWriteArrayList<>();
        final Process process;
        /**
         * Field initialisers run before the constructor body, so the port is already chosen when
         * the command is built.
         */
        final int port = freePort();

        Stub(String... arguments) throws Exception {
            // Runs the stub from source through the java launcher. The path is relative to the
            // working directory, and extra arguments follow the port.
            List<String> command = new ArrayList<>(List.of("java", "stubs/SigningService.java", "--port", String.valueOf(port)));
            command.addAll(Arrays.asList(arguments));
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // Drains the merged output line by line until the stream ends, which happens when the
            // process exits or is destroyed.
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line = in.readLine(); line != null; line = in.readLine()) {
                        lines.add(line);
                    }
                } catch (IOException e) {
                    // the stub was stopped
                }
            });
            reader.setDaemon(true);
            reader.start();
            // Waits up to about 60 seconds for a line containing the scheme; the failure message
            // shows everything printed so far.
            assertTrue(waitFor("idazkidelegado://"), "stub did not start: " + lines);
        }

        String url() {
            // Unlike the constructor's check, this needs a line that begins with the scheme; get()
            // throws NoSuchElementException if none does.
            return lines.stream().filter(line -> line.startsWith("idazkidelegado://")).findFirst().get();
        }

        boolean waitFor(String text) throws InterruptedException {
            // 600 rounds of 100 ms give about 60 seconds. Lines printed earlier count too, so text
            // already seen matches at once.
            for (int i = 0; i < 600; i++) {
                if (lines.stream().anyMatch(line -> line.contains(text))) {
                    return true;
                }
                Thread.sleep(100);
            }
            return false;
        }

        void assertSigned(Process program, String... files) throws Exception {
            for (String file : files) {
                // Waits for "name: verified" for each file in turn, then requires the program to
                // end with status 0 within 60 seconds.
                assertTrue(waitFor(file + ": verified"), lines.toString());
            }
            assertExit(program);
        }

        @Override
        public void close() {
            process.destroy();
        }
    }

    /**
     * The program, started as a browser starts it, with the test's home folder.
     */
    public static Process program(String... arguments) throws IOException {
        return program(null, arguments);
    }

    /**
     * The program with a folder ahead of its classes on the class path.
     */
    public static Process program(Path first, String... arguments) throws IOException {
        String classPath = System.getProperty("java.class.path");
        List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString()));
        EXPORTS.forEach(export -> command.add("--add-exports=" + export + "=ALL-UNNAMED"));
        // The program gets the test JVM's own class path. A given folder goes first, so its
        // classes win over same-named ones later on the path.
        command.addAll(List.of("-Duser.home=" + HOME, "-cp", first == null ? classPath
                : first + File.pathSeparator + classPath, Main.class.getName()));
        command.addAll(Arrays.asList(arguments));
        Files.createDirectories(HOME);
        // program.log is replaced at every start, so it holds only the latest program's output.
        Process program = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(WORK.resolve("program.log").toFile()).start();
        PROGRAMS.add(program);
        return program;
    }

    public static void assertExit(Process program) throws InterruptedException {
        assertTrue(program.waitFor(60, TimeUnit.SECONDS), "the program did not end");
        assertEquals(0, program.exitValue());
    }

    /**
     * The topmost visible window with that title that is not the splash screen (567 pixels wide)
     * and keeps its place and size for over a second, so that it is not one being mapped or a
     * passing progress window.
     */
    private static String window(String title) throws Exception {
        String candidate = null;
        int stable = 0;
        // 240 rounds of 250 ms allow about 60 seconds before "none" is returned; windowfocus then
        // fails on that name and keys() tries again.
        for (int i = 0; i < 240; i++) {
            String found = null;
            // When several windows qualify, the last one xdotool lists is kept, because found is
            // overwritten in each pass.
            for (String id : output("xdotool", "search", "--onlyvisible", "--name", title)) {
                // List.toString joins the --shell lines into one string beginning with '[', so the
                // window's place and size are compared along with its id.
                String geometry = output("xdotool", "getwindowgeometry", "--shell", id).toString();
                // Skips the 567-pixel splash and any window less than 100 pixels wide, that is,
                // WIDTH with one or two digits followed by the list's comma.
                if (!geometry.contains("WIDTH=567") && !geometry.matches(".*WIDTH=\\d{1,2},.*")) {
                    found = id + geometry;
                }
            }
            // Any change, or a round with no window, resets the count to zero.
            stable = found != null && found.equals(candidate) ? stable + 1 : 0;
            // Five repeats mean six equal samples spread over 1.25 seconds.
            if (stable == 5) {
                return found.substring(0, found.indexOf('['));
            }
            candidate = found;
            Thread.sleep(250);
        }
        return "none";
    }

    private static List<String> output(String... command) throws Exception {
        // All output is read before waiting, so a process that fills its pipe cannot block; it is
        // decoded in the platform charset.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        List<String> lines = new BufferedReader(new InputStreamReader(process.getInputStream())).lines()
                .collect(Collectors.toList());
        process.waitFor();
        return lines;
    }

    public static void stopPrograms() {
        // Kills every recorded program, whether it is running or not, and clears the list so a
        // later call does not touch them again.
        PROGRAMS.forEach(Process::destroyForcibly);
        PROGRAMS.clear();
    }

    /**
     * Waits for a window with that title, focuses it, then types the text (if any) and the keys.
     */
    public static void keys(String window, String text, String... keys) throws Exception {
        // The value starts at 1 so the loop runs. Up to five attempts each call window() afresh,
        // and each call may itself wait about 60 seconds.
        int focused = 1;
        for (int i = 0; i < 5 && focused != 0; i++) {
            focused = run("xdotool", "windowfocus", "--sync", window(window));
        }
        assertEquals(0, focused, "no window " + window);
        if (text != null) {
            // Typed into the focused window with 40 ms between characters; the pause lets the
            // window take the text before any keys are sent.
            assertEquals(0, run("xdotool", "type", "--delay", "40", text));
            Thread.sleep(1000);
        }
        if (keys.length > 0) {
            List<String> command = new ArrayList<>(List.of("xdotool", "key", "--delay", "200"));
            command.addAll(Arrays.asList(keys));
            assertEquals(0, run(command.toArray(new String[0])));
        }
        // the window takes the keys and the next one is built
        Thread.sleep(2000);
    }
}
