/*
 * Gathers the application's fixed values in one holder that cannot be instantiated: product name
 * and version, algorithm and format names, classpath locations of images, FXML views and HTML
 * templates, download addresses, native library file names and middleware DLL names. Other classes
 * read them directly; for example LogUtils logs IDAZKI_VERSION, DelegadoUtils caps the PIN session
 * with MAX_PIN_SESSION_ALLOWED, and SystemUtils builds update addresses from the URL_ values.
 */
package com.belvadex.idazki.delegado.utils;

public class Constantes {

    public static final  String     IDAZKI_TITLE               = "VENDOR";
    /**
     * Application version written to the trace log by LogUtils.logIdazkiProperties.
     */
    public static final  String     IDAZKI_VERSION             = "3.6.2";
    /**
     * Standard Java MessageDigest algorithm name.
     */
    public static final  String     DIGEST_ALG                 = "SHA-1";
    /**
     * Name of the RFC 1779 distinguished-name format, one of the formats accepted by
     * X500Principal.getName.
     */
    public static final  String     FORMAT_CERT                = "RFC1779";
    /**
     * SimpleDateFormat pattern: day, month and four-digit year, then 24-hour time with seconds.
     */
    public static final  String     FORMAT_DATE                = "dd/MM/yyyy HH:mm:ss";
    public static final  String     FONT_ARIAL                 = "Arial";
    public static final  String     ENCODING_UTF8              = "UTF-8";
    /**
     * Java password-based encryption algorithm name combining HMAC-SHA512 key derivation with
     * 256-bit AES.
     */
    public static final  String     ENCRYPT_ALGORITHM          = "PBEWITHHMACSHA512ANDAES_256";
    /**
     * PKCS#11 error names; LogUtils.checkTraceCause can search a stack-trace string for such text.
     */
    public static final  String     CKR_PIN_INCORRECT          = "CKR_PIN_INCORRECT";
    public static final  String     CKR_PIN_LOCKED             = "CKR_PIN_LOCKED";
    /**
     * NIO file attribute name for the DOS hidden flag, in the form taken by Files.setAttribute and
     * Files.getAttribute.
     */
    public static final  String     FILE_HIDDEN                = "dos:hidden";
    /**
     * The value is in milliseconds; larger values passed to DelegadoUtils.getMaxPinSessionAllowed
     * are cut down to it.
     */
    public static final  long       MAX_PIN_SESSION_ALLOWED    = 28800000;                                   //8horas

    //Imagenes recursos propios
    public static final  String     IMG_HEADER                 = "/com/belvadex/idazki/delegado/view/images/idazkiDesktopProtocol.jpg";
    /**
     * Image and view paths start with a slash, so a Class.getResource lookup resolves them from
     * the classpath root rather than from the caller's package.
     */
    public static final  String     IMG_SPLASH_SCREEN          = "/com/belvadex/idazki/delegado/view/images/idazkiDesktop.png";
    public static final  String     IMG_ICON                   = "/com/belvadex/idazki/delegado/view/images/belvadexIcon.png";

    //Vistas recuros propios
    public static final  String     VIEW_SPLASH_SCREEN                      = "/com/belvadex/idazki/delegado/view/SplashScreenView.fxml";
    public static final  String     VIEW_SELECCION_CERTIFICADO              = "/com/belvadex/idazki/delegado/view/SeleccionCertificadoView.fxml";
    public static final  String     VIEW_SELECCION_CERTIFICADO_PKCS11_WINDOWS              = "/com/belvadex/idazki/delegado/view/SeleccionCertificadoPkcs11WindowsView.fxml";
    public static final  String     VIEW_DETALLE_CERTIFICADO                = "/com/belvadex/idazki/delegado/view/DetalleCertificadoView.fxml";
    public static final  String     VIEW_PIN_DIALOG                         = "/com/belvadex/idazki/delegado/view/PinDialogView.fxml";
    public static final  String     VIEW_PIN_PKCS11_WINDOWS_DIALOG          = "/com/belvadex/idazki/delegado/view/PinDialogPkcs11WindowsView.fxml";
    public static final  String     VIEW_CARGA_CERTIFICADO                  = "/com/belvadex/idazki/delegado/view/CargaCertificadoView.fxml";
    public static final  String     VIEW_CARGA_CERTIFICADO_PKCS11_WINDOWS   = "/com/belvadex/idazki/delegado/view/CargaCertificadoPkcs11WindowsView.fxml";
    public static final  String     VIEW_CANCELADO                          = "/com/belvadex/idazki/delegado/view/CanceladoView.fxml";
    public static final  String     VIEW_TOO_NEW                            = "/com/belvadex/idazki/delegado/view/TooNewView.fxml";
    public static final  String     VIEW_UPDATEABLE                         = "/com/belvadex/idazki/delegado/view/UpdateableView.fxml";
    public static final  String     VIEW_TOO_OLD                            = "/com/belvadex/idazki/delegado/view/TooOldView.fxml";
    public static final  String     VIEW_PROCESO_FIRMA                      = "/com/belvadex/idazki/delegado/view/ProcesoFirmaView.fxml";
    public static final  String     VIEW_VERSION_DIALOG                     = "/com/belvadex/idazki/delegado/view/VersionDialogView.fxml";

    //Plantillas Html
    public static final  String     HTML_PROGRESS_BAR          = "/com/belvadex/idazki/delegado/view/html/progressBar.html";
    public static final  String     HTML_VERSION_DIALOG_LABEL  = "/com/belvadex/idazki/delegado/view/html/versionDialogLabel.html";

    //URLS
    public static final  String     URL_WINDOWS                = "https://www.vendor.example/desktop_windows";   //+64|32
    /**
     * Unlike the Windows and Linux addresses, this one gets no architecture suffix in
     * SystemUtils.obtenerURLActualizacion.
     */
    public static final  String     URL_MAC                    = "https://www.vendor.example/desktop_mac";
    public static final  String     URL_LINUX                  = "https://www.vendor.example/desktop_linux";     //+64|32
    /**
     * Direct download of the middleware installer executable.
     */
    public static final  String     URL_MIDDLEWARE             = "https://www.vendor.example/contenidos/informacion/software/es_def/adjuntos/bit4id_xpki_4.0.2.528-ng-es-user-crtmgr.exe";

    //Recursos Mozilla
    public static final  String     FREEBL3_DLL                = "freebl3.dll";
    /**
     * Windows C and C++ runtime DLL names, kept with the NSS and NSPR library names that follow.
     */
    public static final  String     MSVCR100_DLL               = "msvcr100.dll";
    public static final  String     MSVCP100_DLL               = "msvcp100.dll";
    public static final  String     MSVCR120_DLL               = "msvcr120.dll";
    public static final  String     MSVCP120_DLL               = "msvcp120.dll";
    public static final  String     MSVCR140_DLL               = "VCRUNTIME140.DLL";
    public static final  String     MSVCP140_DLL               = "msvcp140.dll";
    public static final  String     MOZCRT19_DLL               = "mozcrt19.dll";
    public static final  String     MOZGLUE_DLL                = "mozglue.dll";
    public static final  String     MOZSQLITE3_DLL             = "mozsqlite3.dll";
    public static final  String     MOZUTILS_DLL               = "mozutils.dll";
    public static final  String     NSS3_DLL                   = "nss3.dll";
    public static final  String     NSPR4_DLL                  = "nspr4.dll";
    public static final  String     NSSDBM3_DLL                = "nssdbm3.dll";
    public static final  String     NSSUTIL3_DLL               = "nssutil3.dll";
    public static final  String     PLC4_DLL                   = "plc4.dll";
    public static final  String     PLDS4_DLL                  = "plds4.dll";
    public static final  String     SQLITE3_DLL                = "sqlite3.dll";
    /**
     * Linux shared-object names for the same NSPR, NSS and SQLite libraries; libsqlite3.so.0 is
     * the versioned name next to the plain one.
     */
    public static final  String     LIBNSPR4_SO                = "libnspr4.so";
    public static final  String     LIBPLDS4_SO                = "libplds4.so";
    public static final  String     LIBPLC4_SO                 = "libplc4.so";
    public static final  String     LIBNSSUTIL3_SO             = "libnssutil3.so";
    public static final  String     LIBSQLITE3_SO              = "libsqlite3.so";
    public static final  String     LIBMOZSQLITE3_SO           = "libmozsqlite3.so";
    public static final  String     LIBSQLITE3_SO_0            = "libsqlite3.so.0";

     //Middleware
    public static final  String     BELVADEX_BIT4XPKI_DLL        = "bit4xpki.dll";
    public static final  String     BELVADEX_BIT4IPKI_DLL        = "bit4ipki.dll";
    /**
     * Common prefix of the two middleware DLL names above.
     */
    public static final  String     BELVADEX_MIDDLEWARE_DLL      = "bit4";


    /**
     * Private constructor keeps the holder from being instantiated.
     */
    private Constantes(){}
}
