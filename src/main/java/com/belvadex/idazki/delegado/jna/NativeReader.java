/*
 * Lists the labels of certificates stored on smart cards by calling each driver library's PKCS#11
 * C functions directly through JNA. initialize loads the libraries into a list that later calls
 * share. getLabel walks each library through readLabels, which initialises it, lists slots with a
 * token and opens a session per slot. readSessionLabels then searches each session for certificate
 * objects, and readLabel reads the label of one of them. Each level closes what it opened in
 * finally blocks, in reverse order. Every native call goes through call, and check turns a non-OK
 * return code into IllegalStateException.
 */
package com.belvadex.idazki.delegado.jna;

import com.sun.jna.Memory;
import com.sun.jna.NativeLibrary;
import com.sun.jna.NativeLong;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.NativeLongByReference;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads the smart cards through the PKCS#11 C API of each driver library, called with JNA.
 */
public class NativeReader extends SmartCardReader {

    private static final Logger LOGGER = LogManager.getLogger(NativeReader.class);

    /**
     * Values from the PKCS#11 standard for return codes, session flags, attribute types and object
     * classes, passed to native code as NativeLong.
     */
    private static final long CKR_OK = 0;
    private static final long CKR_CRYPTOKI_ALREADY_INITIALIZED = 0x191;
    private static final long CKF_SERIAL_SESSION = 0x4;
    private static final long CKA_CLASS = 0x0;
    private static final long CKA_LABEL = 0x3;
    private static final long CKO_CERTIFICATE = 0x1;

    /**
     * Filled by initialize and read by getLabel. A library that fails to load is left out, so it
     * leaves no entry.
     */
    private final List<NativeLibrary> libraries = new ArrayList<>();

    /**
     * CK_ATTRIBUTE: type, pointer to the value and its length. PKCS#11 packs its structures on
     * Windows.
     */
    public static class CkAttribute extends Structure {
        public NativeLong type;
        public Pointer pValue;
        public NativeLong ulValueLen;

        public CkAttribute() {
            super(Platform.isWindows() ? ALIGN_NONE : ALIGN_DEFAULT);
        }

        @Override
        protected List<String> getFieldOrder() {
            return List.of("type", "pValue", "ulValueLen");
        }
    }

    public NativeReader(final String... libs) {
        super(libs);
        initialize(libs);
    }

    @Override
    public void initialize(String... libraries) {
        // Cleared first, so a repeated initialize replaces the library set instead of adding to
        // it.
        this.libraries.clear();
        for (String library : libraries) {
            try {
                this.libraries.add(NativeLibrary.getInstance(library));
            } catch (UnsatisfiedLinkError e) {
                LOGGER.trace("No se ha podido cargar la libreria " + library, e);
            }
        }
    }

    /**
     * The CKA_LABEL of every certificate on the tokens present, library by library. A library
     * that fails is logged and skipped.
     */
    @Override
    public String[] getLabel() {
        List<String> labels = new ArrayList<>();
        for (NativeLibrary library : libraries) {
            try {
                labels.addAll(readLabels(library));
            } catch (Exception e) {
                LOGGER.trace("No se han podido leer las etiquetas de " + library.getName(), e);
            }
        }
        // An empty array results when no library loaded or no certificate was found.
        return labels.toArray(new String[0]);
    }

    private List<String> readLabels(NativeLibrary library) {
        List<String> labels = new ArrayList<>();
        long rv = call(library, "C_Initialize", Pointer.NULL);
        // Already initialised by another user in this process: it is left for that user to close.
        boolean finalize = rv != CKR_CRYPTOKI_ALREADY_INITIALIZED;
        // OK is finalized later. ALREADY_INITIALIZED is accepted but skips C_Finalize. Any other
        // code throws before the try, so no finalize runs for it.
        check(rv == CKR_OK || !finalize, "C_Initialize", rv);
        try {
            NativeLongByReference count = new NativeLongByReference();
            // (byte) 1 asks only for slots with a token present. This first call passes NULL just
            // to learn the count, and the second call fills the buffer.
            check(call(library, "C_GetSlotList", (byte) 1, Pointer.NULL, count), "C_GetSlotList");
            int slotCount = count.getValue().intValue();
            if (slotCount == 0) {
                return labels;
            }
            // Slot IDs are native unsigned longs. Two slots therefore need 16 bytes where
            // NativeLong is 8 bytes, and 8 bytes on Windows where it is 4.
            Memory slots = new Memory((long) slotCount * NativeLong.SIZE);
            check(call(library, "C_GetSlotList", (byte) 1, slots, count), "C_GetSlotList");
            // The bound is re-read after the second call, which stores the number of IDs actually
            // written.
            for (int i = 0; i < count.getValue().intValue(); i++) {
                NativeLong slot = slots.getNativeLong((long) i * NativeLong.SIZE);
                NativeLongByReference session = new NativeLongByReference();
                // A token that cannot be opened, such as a blank one, is skipped.
                if (call(library, "C_OpenSession", slot, new NativeLong(CKF_SERIAL_SESSION), Pointer.NULL,
                        Pointer.NULL, session) != CKR_OK) {
                    continue;
                }
                try {
                    labels.addAll(readSessionLabels(library, session.getValue()));
                } finally {
                    // Closed in finally, so a failure while reading labels never leaves the
                    // session open when C_Finalize runs.
                    call(library, "C_CloseSession", session.getValue());
                }
            }
        } finally {
            if (finalize) {
                call(library, "C_Finalize", Pointer.NULL);
            }
        }
        return labels;
    }

    private List<String> readSessionLabels(NativeLibrary library, NativeLong session) {
        List<String> labels = new ArrayList<>();
        // The template holds a single attribute, CKA_CLASS set to CKO_CERTIFICATE, so the search
        // returns only certificate objects.
        CkAttribute[] template = (CkAttribute[]) new CkAttribute().toArray(1);
        Memory certificateClass = new Memory(NativeLong.SIZE);
        certificateClass.setNativeLong(0, new NativeLong(CKO_CERTIFICATE));
        template[0].type = new NativeLong(CKA_CLASS);
        template[0].pValue = certificateClass;
        template[0].ulValueLen = new NativeLong(NativeLong.SIZE);
        // write copies the Java fields into the structure's native memory, which is what the
        // library reads through getPointer.
        template[0].write();
        check(call(library, "C_FindObjectsInit", session, template[0].getPointer(), new NativeLong(1)),
                "C_FindObjectsInit");
        try {
            NativeLongByReference object = new NativeLongByReference();
            NativeLongByReference found = new NativeLongByReference();
            while (true) {
                // Asks for one handle per call. The loop ends when the library reports zero
                // objects found.
                check(call(library, "C_FindObjects", session, object, new NativeLong(1), found), "C_FindObjects");
                if (found.getValue().longValue() == 0) {
                    break;
                }
                String label = readLabel(library, session, object.getValue());
                if (label != null) {
                    labels.add(label);
                }
            }
        } finally {
            // Each C_FindObjectsInit is paired with C_FindObjectsFinal, even when reading a label
            // throws.
            call(library, "C_FindObjectsFinal", session);
        }
        return labels;
    }

    /**
     * Asks the length of the label first, then its bytes; null when the object has none.
     */
    private String readLabel(NativeLibrary library, NativeLong session, NativeLong object) {
        CkAttribute attribute = new CkAttribute();
        attribute.type = new NativeLong(CKA_LABEL);
        attribute.pValue = Pointer.NULL;
        attribute.ulValueLen = new NativeLong(0);
        attribute.write();
        // With pValue NULL, the first call only stores the label's length in ulValueLen. Any
        // non-OK return gives null rather than an error.
        if (call(library, "C_GetAttributeValue", session, object, attribute.getPointer(), new NativeLong(1)) != CKR_OK) {
            return null;
        }
        // read copies the length written by the library back into the Java field.
        attribute.read();
        int length = attribute.ulValueLen.intValue();
        if (length <= 0) {
            return null;
        }
        // Example: a 7-byte label gets a 7-byte buffer, and the second call fills it. If this call
        // fails, the exception unwinds every finally above, and getLabel drops all labels from
        // that library.
        Memory value = new Memory(length);
        attribute.pValue = value;
        attribute.write();
        check(call(library, "C_GetAttributeValue", session, object, attribute.getPointer(), new NativeLong(1)),
                "C_GetAttributeValue");
        // The exact length is used because PKCS#11 labels carry no terminator. The bytes are
        // decoded as UTF-8.
        return new String(value.getByteArray(0, length), StandardCharsets.UTF_8);
    }

    private static long call(NativeLibrary library, String name, Object... arguments) {
        // Every PKCS#11 function returns CK_RV, a native unsigned long, so the result is read as
        // NativeLong and widened to long.
        return ((NativeLong) library.getFunction(name).invoke(NativeLong.class, arguments)).longValue();
    }

    private static void check(long rv, String name) {
        check(rv == CKR_OK, name, rv);
    }

    private static void check(boolean ok, String name, long rv) {
        if (!ok) {
            // The return code is shown in hex, so 255, for example, appears as 0xff.
            throw new IllegalStateException(name + " failed: 0x" + Long.toHexString(rv));
        }
    }
}
