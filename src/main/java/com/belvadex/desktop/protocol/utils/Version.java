package com.belvadex.desktop.protocol.utils;

import com.belvadex.idazki.delegado.manager.VersionManager;

/**
 * The library's name for VersionManager.
 */
public class Version extends VersionManager {

	public Version(String version) {
		super(version);
	}
}
