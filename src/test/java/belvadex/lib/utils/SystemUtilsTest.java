/*
 * Checks that on a Linux host SystemUtils reports Unix and none of the other three platforms, and
 * that ExceptionUtil.getRootCause follows the cause chain to its innermost exception.
 */
package belvadex.lib.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class SystemUtilsTest {

	@Test
	void thisLinuxIsUnixOnly() {
		assertTrue(SystemUtils.getInstance().isUnix());
		assertFalse(SystemUtils.getInstance().isWindows() || SystemUtils.getInstance().isMac()
				|| SystemUtils.getInstance().isSolaris());
	}

	@Test
	void rootCauseIsTheInnermost() {
		IOException root = new IOException("root");
		assertSame(root, ExceptionUtil.getRootCause(new RuntimeException(new IllegalStateException(root))));
		// An exception with no cause is its own root.
		assertSame(root, ExceptionUtil.getRootCause(root));
	}
}
