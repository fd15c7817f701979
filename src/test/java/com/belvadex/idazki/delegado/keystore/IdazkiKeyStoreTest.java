/*
 * Builds one PKCS#12 file with four keytool entries and checks, through the shared factory and
 * view-model singletons, that only the valid signing certificate is listed. It must appear once
 * even though the store is selected twice. The test then signs a SHA-512 digest with that entry's
 * key and verifies the signature over the document with the listed certificate.
 */
package com.belvadex.idazki.delegado.keystore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvadex.idazki.delegado.IdazkiDelegadoData;
import com.belvadex.idazki.delegado.TestHost;
import com.belvadex.idazki.delegado.enumeration.KeyStoreType;
import com.belvadex.idazki.delegado.model.Certificado;
import com.belvadex.idazki.delegado.utils.CertificateUtils;
import com.belvadex.idazki.delegado.viewmodel.CertificadoViewModel;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.List;

import org.junit.jupiter.api.Test;

class IdazkiKeyStoreTest {

    /**
     * Adds a self-signed RSA key pair under the alias, creating the file if needed; options such
     * as -ext or -validity are appended to the keytool command.
     */
    private static void entry(Path file, String alias, String... options) throws Exception {
        List<String> command = new java.util.ArrayList<>(List.of("keytool", "-genkeypair", "-alias", alias, "-keyalg",
                "RSA", "-dname", "CN=Prueba " + alias, "-storetype", "PKCS12", "-keystore", file.toString(),
                "-storepass", TestHost.PASSWORD));
        command.addAll(List.of(options));
        assertEquals(0, TestHost.run(command.toArray(new String[0])));
    }

    @Test
    void listsEachValidSigningCertificateOnceAndSignsItsDigests() throws Exception {
        Path file = TestHost.WORK.resolve("mixed.p12");
        Files.createDirectories(TestHost.WORK);
        // Deleted first because keytool refuses an alias that already exists in the file.
        Files.deleteIfExists(file);
        entry(file, "firma", "-ext", "KeyUsage=digitalSignature");
        // autoridad allows only certificate signing, caducado's one-day validity ended two years
        // ago, and sinuso has no KeyUsage extension; the assertions expect all three to be left
        // out.
        entry(file, "autoridad", "-ext", "KeyUsage=keyCertSign");
        entry(file, "caducado", "-ext", "KeyUsage=nonRepudiation", "-startdate", "-2y", "-validity", "1");
        entry(file, "sinuso");
        IdazkiDelegadoData.getInstance().setFile(file.toFile());

        // The same store listed twice still shows each certificate once.
        IdazkiKeyStoreFactory factory = IdazkiKeyStoreFactory.getInstance();
        // The factory is a singleton, so stores selected by earlier tests are dropped first.
        factory.removeKeyStoreList();
        factory.selectKeyStore(KeyStoreType.PKCS12);
        factory.selectKeyStore(KeyStoreType.PKCS12);
        factory.loadKeyStore(TestHost.PASSWORD);
        CertificateUtils.extraerListaCertificados(true);

        List<Certificado> certificados = CertificadoViewModel.getInstance().getCertificadoObservableList();
        assertEquals(1, certificados.size());
        Certificado certificado = certificados.get(0);
        // The display name is the CN followed by the serial number in lowercase hex, inside
        // brackets.
        assertEquals("Prueba firma [" + certificado.getX509Certificate().getSerialNumber().toString(16) + "]",
                certificado.getNombreVisual());

        IdazkiKeyStore store = factory.getIdazkiKeyStoreList().get(0);
        PrivateKey key = store.getPrivateKey(store, "firma", TestHost.PASSWORD);
        byte[] document = "documento".getBytes(StandardCharsets.UTF_8);
        // SHA512withRSA checks a PKCS#1 v1.5 signature over the document's SHA-512 hash wrapped in
        // a DigestInfo, so it passes only if signHash builds that from the bare digest and the
        // name sha512.
        byte[] signature = store.signHash(key, MessageDigest.getInstance("SHA-512").digest(document), "sha512");
        Signature verifier = Signature.getInstance("SHA512withRSA");
        verifier.initVerify(certificado.getX509Certificate());
        verifier.update(document);
        assertTrue(verifier.verify(signature));
    }
}
