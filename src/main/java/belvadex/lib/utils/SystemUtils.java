package belvadex.lib.utils;

/**
 * 
 *	class:		SystemUtils
 *
 *  description:		Obtiene información sobre el sistema operativo donde se ejecuta el programa
 *
 */
public final class SystemUtils {

	//Singleton instance
    private static final SystemUtils INSTANCE = new SystemUtils();

    /**
     * 
     * Getter of Singleton instance
     * @return singleton
     */
    public static SystemUtils getInstance() {
        return INSTANCE;
    }

    //OS name
    private String osName = null;

    /**
     * 
     * Establecer OS name
     */
    private SystemUtils() {
        final String osName = System.getProperty("os.name");
        this.osName = osName == null ? "" : osName.toLowerCase();
    }

    /**
     * 
     * @return is windows?
     */
    public boolean isWindows() {
        return this.osName.indexOf("win") >= 0;
    }

    /**
     * 
     * @return is mac?
     */
    public boolean isMac() {
        return this.osName.indexOf("mac") >= 0;
    }

    /**
     * 
     * @return is unix?
     */
    public boolean isUnix() {
        return this.osName.indexOf("nix") >= 0 || this.osName.indexOf("nux") >= 0
                || this.osName.indexOf("aix") >= 0;
    }

    /**
     * 
     * @return is solaris?
     */
    public boolean isSolaris() {
        return this.osName.indexOf("sunos") >= 0;
    }
}
