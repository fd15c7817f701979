/*
 * Runs the whole program as a separate process for each signing scenario, against a Stub service
 * that records every call it receives in its lines, and answers the windows with keystrokes sent
 * through TestHost. Each test writes the settings, starts the Stub with the files to sign, starts
 * the program on the Stub's URL, answers the dialogs in the order they appear, and then checks the
 * Stub's lines, the log and the exit. The files a and b are written once for all tests, and any
 * program left running is stopped after each test.
 */
package com.belvadex.idazki.delegado;

import static com.belvadex.idazki.delegado.TestHost.HOME;
import static com.belvadex.idazki.delegado.TestHost.PASSWORD;
import static com.belvadex.idazki.delegado.TestHost.PIN;
import static com.belvadex.idazki.delegado.TestHost.SOFTHSM;
import static com.belvadex.idazki.delegado.TestHost.WINDOW;
import static com.belvadex.idazki.delegado.TestHost.WORK;
import static com.belvadex.idazki.delegado.TestHost.assertExit;
import static com.belvadex.idazki.delegado.TestHost.keys;
import static com.belvadex.idazki.delegado.TestHost.nssProfile;
import static com.belvadex.idazki.delegado.TestHost.p12;
import static com.belvadex.idazki.delegado.TestHost.program;
import static com.belvadex.idazki.delegado.TestHost.settings;
import static com.belvadex.idazki.delegado.TestHost.softhsmToken;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvadex.idazki.delegado.TestHost.Stub;
import com.belvadex.idazki.delegado.utils.CifradoUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Every signing flow, through the program as Main starts it, against the stand-in service.
 */
class SigningFlowsTest {

    /**
     * The program's log, read by the tests only after the program has ended.
     */
    private static final Path LOG = HOME.resolve("idazki-delegado.log");
    /**
     * The smart-card PIN cache, which tests delete or fill in to set the starting state.
     */
    private static final Path PIN_CACHE = HOME.resolve(".idazki-desktop-c.txt");
    private static String a;
    private static String b;

    @BeforeAll
    static void files() throws Exception {
        Files.createDirectories(WORK);
        a = Files.writeString(WORK.resolve("a.txt"), "primer documento").toString();
        // A PDF header followed by raw bytes, so a binary file is signed alongside the text file.
        b = Files.write(WORK.resolve("b.pdf"), new byte[] {'%', 'P', 'D', 'F', 0, 1, 2}).toString();
    }

    @AfterEach
    void stop() {
        // Stopping here keeps a window left open by a failing test from receiving the next test's
        // keystrokes.
        TestHost.stopPrograms();
    }

    /**
     * Direct connection, no Firefox store and a log started afresh, with the values given.
     */
    private static Map<String, String> base(String... pairs) {
        // Map.of is immutable, so its values are copied into a HashMap before the pairs go in as
        // key, value, key, value, and a later pair replaces a default: base("log4jAppend", "true")
        // still yields three keys. An odd count of arguments throws on the last key.
        Map<String, String> values = new HashMap<>(Map.of("proxyAuto", "false", "enableMozillaKeyStore", "false",
                "log4jAppend", "false"));
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        return values;
    }

    private static Map<String, String> firefox(String... pairs) throws Exception {
        Map<String, String> values = base(pairs);
        // This is set after the pairs, so the Firefox store stays on whatever the caller passes.
        values.put("enableMozillaKeyStore", "true");
        values.put("mozillaUserProfile", nssProfile("profile", p12()).toString());
        return values;
    }

    private static String log() throws Exception {
        return Files.readString(LOG);
    }

    /** The cancelled window follows; its Accept ends the program. */
    private static void assertCancelled(Stub stub, Process program) throws Exception {
        // The Stub's lines become the failure message, so a timeout shows what the Stub did
        // receive.
        assertTrue(stub.waitFor("error: ERR_CANCELEDBYUSER"), stub.lines.toString());
        keys(WINDOW, null, "Return");
        assertExit(program);
    }

    /** An error dialog whose Accept reports ERR_APP_INTERNAL and ends the program. */
    private static void assertErrorAccepted(Stub stub, Process program) throws Exception {
        // Unlike a cancellation, the error reaches the Stub only after Accept is pressed.
        keys(WINDOW, null, "Return");
        assertTrue(stub.waitFor("error: ERR_APP_INTERNAL"), stub.lines.toString());
        assertExit(program);
    }

    /** No certificate in the system: Accept, the PKCS#12 file, its password, its certificate. */
    private static void signWithP12File(Stub stub, Process program) throws Exception {
        // Accept the notice that there is no certificate, type the file path in the PKCS#12
        // chooser, enter its password, then Return picks its certificate.
        keys(WINDOW, null, "Return");
        keys("PKCS#12", p12().toString(), "Return");
        keys(WINDOW, PASSWORD, "Return");
        keys(WINDOW, null, "Return");
        stub.assertSigned(program, "a.txt", "b.pdf");
    }

    @Test
    void pkcs12FileSignsEveryFile() throws Exception {
        settings(base());
        try (Stub stub = new Stub(a, b)) {
            signWithP12File(stub, program(stub.url()));
        }
    }

    @Test
    void httpsServiceWhoseCaTheSiteAddedSignsEveryFile() throws Exception {
        settings(base());
        Path trust = TestHost.siteTruststore();
        try (Stub stub = new Stub("--tls", WORK.resolve("tls.p12").toString(), PASSWORD, a, b)) {
            // The /s/ in the URL means the program must reach the Stub over https, which works
            // only with the trust store passed in below.
            assertTrue(stub.url().contains("/s/"), stub.url());
            signWithP12File(stub, program(trust, stub.url()));
        }
    }

    @Test
    void firefoxStoreSignsWithItsOnlyCertificate() throws Exception {
        settings(firefox());
        try (Stub stub = new Stub(a, b)) {
            // No keystrokes are sent: with one certificate in the Firefox store the program signs
            // without asking.
            stub.assertSigned(program(stub.url()), "a.txt", "b.pdf");
            assertTrue(stub.lines.contains("certificate: CN=Prueba firma, O=Test"));
        }
    }

    @Test
    void smartCardSignsWithPinThenWithCachedPin() throws Exception {
        softhsmToken();
        settings(base("enablePinCache", "true", "maxPinSession", "600000"), SOFTHSM);
        Files.deleteIfExists(PIN_CACHE);
        try (Stub stub = new Stub(a, b)) {
            Process program = program(stub.url());
            // Only the first run asks for the PIN; the second run below signs with no keys because
            // the PIN was cached.
            keys(WINDOW, PIN, "Return");
            stub.assertSigned(program, "a.txt", "b.pdf");
        }
        // The cache file must be readable and writable by its owner alone.
        assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(PIN_CACHE)));
        try (Stub stub = new Stub(a)) {
            stub.assertSigned(program(stub.url()), "a.txt");
        }
    }

    @Test
    void wrongCachedPinShowsIncorrectPinAndDeletesTheCache() throws Exception {
        softhsmToken();
        settings(base("enablePinCache", "true", "maxPinSession", "600000"), SOFTHSM);
        String password = CifradoUtils.generatePassword();
        Files.deleteIfExists(PIN_CACHE);
        // A cache holding 9999, encrypted under a fresh password that is stored in Base64 beside
        // it, which the token rejects as a wrong PIN.
        Files.write(PIN_CACHE, List.of("pin=" + new CifradoUtils(password).encrypt("9999"),
                "password=" + Base64.getEncoder().encodeToString(password.getBytes())));
        try (Stub stub = new Stub(a)) {
            Process program = program(stub.url());
            assertErrorAccepted(stub, program);
        }
        assertTrue(log().contains("PIN incorrecto"));
        assertFalse(Files.exists(PIN_CACHE));
    }

    @Test
    void cancelInPinDialogShowsCancelledWindow() throws Exception {
        softhsmToken();
        settings(base(), SOFTHSM);
        try (Stub stub = new Stub(a)) {
            Process program = program(stub.url());
            // Escape in the PIN dialog counts as a cancellation.
            keys(WINDOW, null, "Escape");
            assertCancelled(stub, program);
        }
    }

    @Test
    void wrongPkcs12PasswordShowsItsDialog() throws Exception {
        settings(base());
        try (Stub stub = new Stub(a)) {
            Process program = program(stub.url());
            keys(WINDOW, null, "Return");
            keys("PKCS#12", p12().toString(), "Return");
            keys(WINDOW, "wrong", "Return");
            assertErrorAccepted(stub, program);
        }
        assertTrue(log().contains("IncorrectPasswordException"));
    }

    @Test
    void pkcs12FileWithoutSigningCertificateShowsNoCertificates() throws Exception {
        settings(base());
        try (Stub stub = new Stub(a)) {
            Process program = program(stub.url());
            keys(WINDOW, null, "Return");
            // This file's only certificate has keyCertSign usage and no signing usage, so it is
            // discarded as a CA certificate.
            keys("PKCS#12", p12("autoridad", "keyCertSign").toString(), "Return");
            keys(WINDOW, PASSWORD, "Return");
            assertErrorAccepted(stub, program);
        }
        assertTrue(log().contains("Discarded CA certificate"));
    }

    @Test
    void cancelInPkcs12Question() throws Exception {
        settings(base());
        try (Stub stub = new Stub(a)) {
            Process program = program(stub.url());
            // Tab moves focus to the second button of the question and space presses it.
            keys(WINDOW, null, "Tab", "space");
            assertCancelled(stub, program);
        }
    }

    @Test
    void cancelInCertificateChoice() throws Exception {
        Map<String, String> values = base("enableMozillaKeyStore", "true", "mozillaUserProfile",
                nssProfile("two-certificates", p12(), p12("otra", "digitalSignature")).toString());
        settings(values);
        try (Stub stub = new Stub(a)) {
            Process program = program(stub.url());
            // Three tabs reach Cancel in the choice between the profile's two certificates.
            keys(WINDOW, null, "Tab", "Tab", "Tab", "space");
            assertCancelled(stub, program);
        }
    }

    @Test
    void cancelWhileSigningSendsNoSignatures() throws Exception {
        settings(firefox());
        List<String> files = new ArrayList<>();
        // Eighty files make signing last long enough for Escape to arrive after hash/get and
        // before any signature is sent.
        for (int i = 0; i < 80; i++) {
            files.add(Files.writeString(WORK.resolve("lote" + i + ".txt"), "documento " + i).toString());
        }
        try (Stub stub = new Stub(files.toArray(new String[0]))) {
            Process program = program(stub.url());
            assertTrue(stub.waitFor("hash/get"), stub.lines.toString());
            keys(WINDOW, null, "Escape");
            assertCancelled(stub, program);
            assertFalse(stub.lines.stream().anyMatch(line -> line.contains("signature/patch")), stub.lines.toString());
        }
    }

    @Test
    void transactionWithoutFilesShowsNoTsl() throws Exception {
        settings(firefox());
        // A Stub with no files makes the program log NoTslException and show an error.
        try (Stub stub = new Stub()) {
            Process program = program(stub.url());
            assertErrorAccepted(stub, program);
        }
        assertTrue(log().contains("NoTslException"));
    }

    @Test
    void unreachableServiceOrUnusableClientShowsConnectionError() throws Exception {
        settings(base());
        // Nothing listens on a free port, so the first call fails with ConnectException.
        Process program = program("idazkidelegado://localhost:" + TestHost.freePort() + "/rest/h/nadie");
        keys(WINDOW, null, "Return");
        assertExit(program);
        assertTrue(log().contains("ConnectException"));

        // A timeout that is not a number makes the program fail with NumberFormatException.
        settings(base("connectTimeOut", "diez"));
        try (Stub stub = new Stub(a)) {
            program = program(stub.url());
            keys(WINDOW, null, "Return");
            assertExit(program);
        }
        assertTrue(log().contains("Error grave: java.lang.NumberFormatException"), log());
    }

    @Test
    void updateableVersionContinuesToSign() throws Exception {
        settings(firefox());
        try (Stub stub = new Stub("--client-last", "9.0.0", a)) {
            Process program = program(stub.url());
            // Tab then space answers the update notice so that signing goes on.
            keys(WINDOW, null, "Tab", "space");
            stub.assertSigned(program, "a.txt");
        }
        assertTrue(log().contains("Test version is 'Updateable'"));
    }

    @Test
    void tooOldAndTooNewVersionsCancel() throws Exception {
        settings(firefox());
        // A min of 9.0.0 or a max of 3.0.0 trips only while the program's version lies above 3.0.0
        // and below 9.0.0. Each is cancelled with Escape before any hash/get call.
        for (String[] versions : new String[][] {{"--client-min", "9.0.0"}, {"--client-max", "3.0.0"}}) {
            try (Stub stub = new Stub(versions[0], versions[1], a)) {
                Process program = program(stub.url());
                keys(WINDOW, null, "Escape");
                assertCancelled(stub, program);
                assertFalse(stub.lines.stream().anyMatch(line -> line.contains("hash/get")));
            }
        }
    }

    @Test
    void manualProxyWithCredentialsCarriesEveryCall() throws Exception {
        try (Stub stub = new Stub("--proxy-user", "usuario:clave", a)) {
            settings(firefox("proxyAuto", "true", "proxy", "localhost:" + stub.port, "proxyAutoUser", "usuario",
                    "proxyAutoPassword", "clave"));
            // The service host becomes firma.invalid, a reserved name that never resolves, so
            // every call can succeed only through the Stub acting as the proxy.
            Process program = program(stub.url().replace("localhost:" + stub.port, "firma.invalid:9"));
            stub.assertSigned(program, "a.txt");
            assertTrue(stub.lines.contains("proxy: credentials asked for GET version/info/get"), stub.lines.toString());
            // Exactly five calls in this one-file signing must carry the proxy credentials.
            assertEquals(5, stub.lines.stream().filter(line -> line.endsWith("(authenticated)")).count(),
                    stub.lines.toString());
        }
    }

    @Test
    void aboutShowsVersionDialogAndAcceptEnds() throws Exception {
        settings(base());
        // With no URL the program shows the version dialog.
        Process program = program();
        keys(WINDOW, null, "Return");
        assertExit(program);
    }

    @Test
    void idleEndsAtOnceAndLogAppendsOrStartsAfresh() throws Exception {
        settings(base("log4jAppend", "true"));
        Files.deleteIfExists(LOG);
        for (int run = 0; run < 2; run++) {
            Process program = program("idazkidelegado://idle");
            assertTrue(program.waitFor(20, TimeUnit.SECONDS));
            assertEquals(0, program.exitValue());
        }
        // Splitting with limit -1 keeps trailing empty parts, so length minus one counts every
        // marker: two when appending, one after a fresh start.
        assertEquals(2, log().split("Ejecucion sin argumentos", -1).length - 1);
        settings(base());
        assertExit(program("idazkidelegado://idle"));
        assertEquals(1, log().split("Ejecucion sin argumentos", -1).length - 1);
    }
}
