package belvadex.lib.utils;

import java.io.FileNotFoundException;
import java.io.InputStream;

public final class Filesystem {

	private Filesystem() {
	}

	/**
	 * 
	 * @param path absolute classpath path, e.g. /resources/izenpesigner-desktop.properties
	 * @return stream of the resource
	 */
	public static InputStream getResource(String path) throws FileNotFoundException {
		final InputStream inputStream = Filesystem.class.getResourceAsStream(path);
		if (inputStream == null) {
			throw new FileNotFoundException(path);
		}
		return inputStream;
	}
}
