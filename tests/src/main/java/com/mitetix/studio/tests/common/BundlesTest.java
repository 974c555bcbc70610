/*
 * Checks that each listed bundle is installed in the running OSGi platform and has reached at
 * least the resolved state. The list covers the studio's own plug-ins and the WST HTML, WST CSS UI
 * and org.chromium.sdk bundles.
 */
package com.mitetix.studio.tests.common;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.osgi.framework.Bundle;

public class BundlesTest {

	@Test
	public void everyProjectBundleAndStandInIsResolved() {
		for (String name : new String[] { "com.mitetix.studio.common", "com.mitetix.studio.contentmodel",
				"com.mitetix.studio.sse", "com.mitetix.studio.uiframework.support", "com.mitetix.studio.chromedebug",
				"com.mitetix.studio.uiframework.debug", "com.mitetix.studio.uiframework.library",
				"com.mitetix.studio.uiframework.emulator", "org.eclipse.wst.html.core", "org.eclipse.wst.css.ui",
				"org.chromium.sdk" }) {
			Bundle bundle = Platform.getBundle(name);
			assertNotNull(name, bundle);
			// OSGi bundle states are single bits, so masking with RESOLVED, STARTING and ACTIVE
			// accepts any of the three, while INSTALLED or UNINSTALLED fails with the bundle's
			// name in the message.
			assertTrue(name + " is not resolved", (bundle.getState() & (Bundle.RESOLVED | Bundle.STARTING | Bundle.ACTIVE)) != 0);
		}
	}
}
