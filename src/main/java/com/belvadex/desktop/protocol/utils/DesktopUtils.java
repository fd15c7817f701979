/*
 * Turns custom-scheme protocol URLs into HTTP or HTTPS service URLs and tokens, spots hello, about
 * and idle requests, and compares the client version with the service's version bounds. Parsing
 * works on slash-separated segments: in ordinary requests the token is the last segment and the
 * h/s flag the one before it, while hello requests shift both one place left. The version checks
 * turn hyphens into dots before building Version objects.
 */
package com.belvadex.desktop.protocol.utils;

import com.belvadex.idazki.protocol.services.vo.IdazkiProtocolVersionVO;

public class DesktopUtils {
	// Versión del protocolo cliente
	public static final String IDAZKI_VERSION = "3.6.2";

	public static final String PathHttp = "h";
	public static final String PathHttps = "s";
	

	public static String getServiceURL(String protURL) {
		// Obtener los contextos
		String s = protURL.substring(0, protURL.lastIndexOf("/"));
		String url = s.substring(0, s.lastIndexOf("/"));
		// Obtener el servicio
		String[] array = protURL.split("/");
		String isHttps = array[array.length - 2];
		if (isHttps.equals(PathHttps)) {
			url = url.replaceFirst("idazki", "https");
		} else {
			url = url.replaceFirst("idazki", "http");
		}
		return url;
	}

	public static String getToken(String protURL) {
		String[] array = protURL.split("/");
		return array[array.length - 1];
	}

	public static Boolean isSayHelloRequest(String protURL) {
		if (protURL == null) {
			return false;
		} else {
			return protURL.endsWith("hello");
		}
	}

	public static Boolean isIdazkiAbout(String protURL) {
		return (protURL != null && protURL.toLowerCase()
									.startsWith("idazki://about"));
	}

	public static boolean isIdazkiIdle(String protURL) {
		return (protURL != null && protURL.toLowerCase()
									.startsWith("idazki://idle"));
	}
	
	/**
	 * Same as getServiceURL but drops three trailing segments, because "hello" follows the token.
	 * For the sample URL in main, the flag "h" is third from the end, so the result is the http
	 * base ending in "/rest/api/v1".
	 */
	public static String getServiceURLSayHello(String protURL) {
		// Obtener los contextos
		String s = protURL.substring(0, protURL.lastIndexOf("/"));
		s = s.substring(0, s.lastIndexOf("/"));
		String url = s.substring(0, s.lastIndexOf("/"));
		// Obtener el servicio
		String[] array = protURL.split("/");
		String isHttps = array[array.length - 3];
		if (isHttps.equals(PathHttps)) {
			url = url.replaceFirst("idazki", "https");
		} else {
			url = url.replaceFirst("idazki", "http");
		}
		return url;
	}

	public static String getTokenSayHello(String protURL) {
		String[] array = protURL.split("/");
		return array[array.length - 2];
	}

	/**
	 * When the manifest gives no Implementation-Version, or an empty one, the built-in
	 * IDAZKI_VERSION is used.
	 */
	public static String getClientVersion() {
		String version = DesktopUtils.class.getPackage()
										   .getImplementationVersion();
		if (version == null || version.length() < 1) {
			// si el paquete no informa la versión, se usa la versión por defecto
			version = DesktopUtils.IDAZKI_VERSION;
		}
		return version;
	}

	/**
	 * A value such as "2.1-casads" becomes "2.1.casads" before parsing. The result is true only
	 * when compareTo returns exactly 1.
	 */
	public static boolean isClientTooNew(IdazkiProtocolVersionVO serviceVersion,
			String currentVersion) {
		String cl = currentVersion.replace("-", ".");
		Version versionCurrent = new Version(cl);
		Version versionMax = new Version(serviceVersion.getClientMaxVersion());
		if (versionCurrent.compareTo(versionMax) == 1) {
			return true;
		}
		return false;
	}

	public static boolean isClientTooOld(IdazkiProtocolVersionVO serviceVersion,
			String currentVersion) {
		String cl = currentVersion.replace("-", ".");
		Version versionCurrent = new Version(cl);
		Version versionMin = new Version(serviceVersion.getClientMinVersion());
		if (versionCurrent.compareTo(versionMin) == -1) {
			return true;
		}
		return false;
	}

	/**
	 * True when the current version is at least the minimum and compareTo against the last version
	 * returns exactly -1.
	 */
	public static boolean isClientUpdateable(IdazkiProtocolVersionVO serviceVersion,
			String currentVersion) {
		String cl = currentVersion.replace("-", ".");
		Version versionCurrent = new Version(cl);
		Version versionMin = new Version(serviceVersion.getClientMinVersion());
		Version versionLast = new Version(serviceVersion.getClientLastVersion());
		if (versionCurrent.compareTo(versionMin) >= 0
				&& versionCurrent.compareTo(versionLast) == -1) {
			return true;
		}
		return false;
	}

	/**
	 * Prints the outcome of the three version checks and of the hello-URL parsing on fixed sample
	 * inputs.
	 */
	public static void main(String[] args) {
		IdazkiProtocolVersionVO s = new IdazkiProtocolVersionVO("1.0", "2.0", "2.0",
				"2.0", "2.0", "2.0", "http://laurldedescarga");
		System.out.println(isClientTooNew(s, "2.1-casads"));
		System.out.println(isClientTooOld(s, "0.0.1-vadsas"));
		System.out.println(isClientUpdateable(s, "1.09.1-cvasa"));
		String s0 = "idazki://signer.example:9080/WAS/HACI/WIZIdazkiProtocoloWEB/rest/api/v1/h/ae4b3e9b-7a85-4ded-8d87-dbffc95b787d/hello";
		System.out.println("isSayHelloRequest :::::::::: "
				+ isSayHelloRequest(s0));
		System.out.println("url :::::::::: " + getServiceURLSayHello(s0));
		System.out.println("token :::::::::: " + getTokenSayHello(s0));

	}
}
