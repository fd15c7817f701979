package belvadex.lib.utils;

public class ExceptionUtil {
	
	/**
	 * 
	 * @param e
	 * @return root cause
	 */
    public static Throwable getRootCause(Throwable e) {
        while (e.getCause() != null) {
            e = e.getCause();
        }
        return e;
    }
}
