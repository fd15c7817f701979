/*
 * Finds a Firefox profile folder and the NSS softokn3 library, then configures the JDK's SunPKCS11
 * provider over that profile's certificate database. The profile's certificates and keys can then
 * be read through standard Java security calls. getMozillaProvider drives the steps. The profile
 * comes from configuration or from getDefaultProfile, and the library comes from
 * getSoftoknLibrary. On Windows the neighbouring DLLs are loaded first. The class holds no state
 * besides its constants, so every call repeats every search.
 */
package com.belvadex.idazki.delegado.firefox.util;

import com.belvadex.idazki.delegado.enumeration.OS;
import com.belvadex.idazki.delegado.utils.ConfigurationUtils;
import com.belvadex.idazki.delegado.utils.Constantes;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Opens the certificate store of Firefox (its NSS database) as a SunPKCS11 provider.
 */
public final class MozillaUtils {

    private static final Logger LOGGER = LogManager.getLogger(MozillaUtils.class);

    private static final MozillaUtils INSTANCE = new MozillaUtils();

    private static final String USER_HOME = System.getProperty("user.home");

    /**
     * NSS libraries that softokn3.dll needs, loaded from the Firefox folder before it on Windows.
     */
    private static final List<String> WINDOWS_DEPENDENCIES = Arrays.asList(Constantes.MSVCR100_DLL,
            Constantes.MSVCP100_DLL, Constantes.MSVCR120_DLL, Constantes.MSVCP120_DLL, Constantes.MSVCR140_DLL,
            Constantes.MSVCP140_DLL, Constantes.MOZCRT19_DLL, Constantes.MOZGLUE_DLL, Constantes.NSPR4_DLL,
            Constantes.PLDS4_DLL, Constantes.PLC4_DLL, Constantes.NSSUTIL3_DLL, Constantes.MOZSQLITE3_DLL,
            Constantes.SQLITE3_DLL, Constantes.MOZUTILS_DLL, Constantes.NSS3_DLL, Constantes.NSSDBM3_DLL,
            Constantes.FREEBL3_DLL);

    public static MozillaUtils getInstance() {
        return INSTANCE;
    }

    private MozillaUtils() {
    }

    /**
     * The profile comes from mozillaUserProfile, else from Firefox's profiles.ini. Slot 2 of the
     * NSS soft token holds the user's certificates and keys.
     */
    public Provider getMozillaProvider() throws IOException {
        OS os = OsUtils.getInstance().getOS();
        String profile;
        try {
            // A failure while reading the setting is wrapped in IOException, the only checked
            // exception this method declares.
            profile = ConfigurationUtils.getMozillaUserProfile();
        } catch (Exception e) {
            throw new IOException(e);
        }
        // A null, empty or whitespace-only setting counts as unset.
        if (StringUtils.isBlank(profile)) {
            profile = getDefaultProfile(os);
        }
        // A missing profiles.ini, or a profile path that is not an existing folder, stops the
        // method here, before any library is searched or loaded.
        if (profile == null || !new File(profile).isDirectory()) {
            throw new FileNotFoundException("No Firefox profile: " + profile);
        }
        File library = getSoftoknLibrary(os);
        if (library == null) {
            throw new FileNotFoundException("No " + os.getSoftoknLib() + " found");
        }
        if (os == OS.WINDOWS) {
            // Each DLL is looaded from softokn3's own folder, in list order. Absent files are
            // skipped, and a link error on one is only traced, so the loop always goes on to the
            // next entry.
            for (String dependency : WINDOWS_DEPENDENCIES) {
                File dll = new File(library.getParentFile(), dependency);
                try {
                    if (dll.exists()) {
                        // System.load needs an absolute path, hence getAbsolutePath.
                        System.load(dll.getAbsolutePath());
                    }
                } catch (UnsatisfiedLinkError e) {
                    LOGGER.trace("No se ha podido cargar " + dll, e);
                }
            }
        }
        String configuration = "name = Mozilla\nlibrary = " + library.getAbsolutePath()
                + "\nnssArgs = \"configdir='sql:" + new File(profile).getAbsolutePath().replace("\\", "/")
                + "' certPrefix='' keyPrefix='' secmod='secmod.db' flags=readOnly\"\nslot = 2";
        LOGGER.trace("Configuracion Mozilla: " + configuration);
        // The leading -- tells configure that the argument is the configuration text itself, not a
        // file name.
        return Security.getProvider("SunPKCS11").configure("--" + configuration);
    }

    /**
     * The profile marked Default=1 in profiles.ini, else its first profile, else null.
     */
    private String getDefaultProfile(OS os) throws IOException {
        File firefoxFolder;
        if (os == OS.WINDOWS) {
            firefoxFolder = new File(System.getenv("APPDATA"), "Mozilla/Firefox");
        } else if (os == OS.MAC) {
            firefoxFolder = new File(USER_HOME, "Library/Application Support/Firefox");
        } else {
            firefoxFolder = new File(USER_HOME, ".mozilla/firefox");
        }
        File profilesIni = new File(firefoxFolder, "profiles.ini");
        if (!profilesIni.isFile()) {
            return null;
        }
        // The lines are copied into an ArrayList so that the closing "[]" line can be appended.
        List<String> lines = new ArrayList<>(FileUtils.readLines(profilesIni, StandardCharsets.UTF_8));
        // A closing section mark makes the last section end like the others.
        lines.add("[]");
        String path = null;
        String chosen = null;
        boolean relative = true;
        boolean isDefault = false;
        for (String line : lines) {
            line = line.trim();
            if (line.startsWith("[")) {
                // A section's profile is stored when the next section starts. Example: [Profile0]
                // with Path=Profiles/x and no Default, then [Profile1] with IsRelative=0, Path=/p
                // and Default=1. At "[Profile1]", chosen becomes firefoxFolder/Profiles/x because
                // nothing was chosen yet. At the closing "[]", isDefault replaces it with /p.
                // Sections without a Path line, such as [General], are never chosen.
                if (path != null && (chosen == null || isDefault)) {
                    chosen = relative ? new File(firefoxFolder, path).getPath() : path;
                }
                path = null;
                relative = true;
                isDefault = false;
            } else if (line.startsWith("Path=")) {
                // "Path=" is five characters long, so the value starts at index 5.
                path = line.substring(5);
            } else if (line.startsWith("IsRelative=")) {
                // "IsRelative=" is eleven characters long. A section with no IsRelative line keeps
                // the reset value true, so its path is taken as relative to the Firefox folder.
                relative = "1".equals(line.substring(11));
            } else if (line.equals("Default=1")) {
                isDefault = true;
            }
        }
        return chosen;
    }

    /**
     * softokn3 from the Firefox install folder, else from the system's NSS folders.
     */
    private File getSoftoknLibrary(OS os) {
        List<String> folders;
        if (os == OS.WINDOWS) {
            folders = Arrays.asList(System.getenv("ProgramFiles") + "\\Mozilla Firefox",
                    System.getenv("ProgramFiles(x86)") + "\\Mozilla Firefox");
        } else if (os == OS.MAC) {
            folders = Arrays.asList("/Applications/Firefox.app/Contents/MacOS");
        } else {
            folders = Arrays.asList("/usr/lib/firefox", "/usr/lib/firefox-esr", "/usr/lib64/firefox",
                    "/usr/lib/x86_64-linux-gnu/nss", "/usr/lib/x86_64-linux-gnu", "/usr/lib/aarch64-linux-gnu/nss",
                    "/usr/lib/aarch64-linux-gnu", "/usr/lib64/nss", "/usr/lib64", "/usr/lib/nss", "/usr/lib");
        }
        // Folders are tried in list order, and the first one that holds the file wins.
        for (String folder : folders) {
            File library = new File(folder, os.getSoftoknLib());
            if (library.isFile()) {
                return library;
            }
        }
        return null;
    }
}
