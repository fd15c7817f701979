/*
 * Lets callers build a Versions in one call: the constructor only hands each argument to the
 * setter of the same name and keeps no state of its own.
 */
package com.belvadex.idazki.protocol.services.vo;

import com.belvadex.idazki.delegado.model.Versions;

/**
 * The library's name for Versions, built from its seven fields in their JSON order.
 */
public class IdazkiProtocolVersionVO extends Versions {

	/**
	 * All seven arguments are strings taken by position, so two swapped values still compile;
	 * DesktopUtilsTest builds one this way.
	 */
	public IdazkiProtocolVersionVO(String clientMinVersion, String clientMaxVersion, String restServerMinVersion,
			String restServerMaxVersion, String restServerLastVersion, String clientLastVersion,
			String clientRepositoryUrl) {
		setClientMinVersion(clientMinVersion);
		setClientMaxVersion(clientMaxVersion);
		setRestServerMinVersion(restServerMinVersion);
		setRestServerMaxVersion(restServerMaxVersion);
		setRestServerLastVersion(restServerLastVersion);
		setClientLastVersion(clientLastVersion);
		setClientRepositoryUrl(clientRepositoryUrl);
	}
}
