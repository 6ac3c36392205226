/*
 * Tests the application's global helpers. Its start loads the signature catalogs. Resource
 * acquisition is counted, with the theme manager and translator set up at the first acquire and
 * torn down at the last release. Terminate kills the process at once, or defers the kill until the
 * last release.
 */
package com.cisco.anyconnect.vpn.android.ui.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Process;

import com.cisco.anyconnect.vpn.android.R;
import com.cisco.anyconnect.vpn.android.crypto.FileVerifier;
import com.cisco.anyconnect.vpn.android.localization.UITranslator;
import com.cisco.anyconnect.vpn.android.ui.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GlobalAppHelpersTest {
	private final GlobalAppHelpers app = (GlobalAppHelpers) RuntimeEnvironment.getApplication();

	/**
	 * Robolectric gives each test new app directories but keeps static state from earlier tests,
	 * so the start runs again here with the catalogs forgotten, as in a new process.
	 */
	@Test
	public void startLoadsSignatureCatalogs() {
		// Clears the private catalog map by name so that onCreate loads it again for this test's
		// files directory.
		ReflectionHelpers.setStaticField(FileVerifier.class, "sFileAssetSignatureMap", null);
		app.onCreate();
		// Busybox counts as signed once the catalogs are loaded.
		assertTrue(FileVerifier.isFileSigned(Globals.GetBusyboxPath(app)));
	}

	@Test
	public void firstAcquireInitialisesAndLastReleaseDestroys() {
		app.acquireResources(app);
		assertNotNull(app.GetThemeManager());
		// The translator reads the app's string resources while the count is above zero.
		assertEquals("(limited features)", UITranslator.getString(R.string.operating_mode_limited_features));

		app.releaseResources(app);
		// Once the count is back to zero, both the theme manager and the translator are gone.
		assertNull(app.GetThemeManager());
		assertThrows(IllegalStateException.class, () -> UITranslator.getString(R.string.operating_mode_limited_features));

		// Clearing the log first makes the warning from the extra release the first vpnandroid
		// entry.
		ShadowLog.clear();
		app.releaseResources(app);
		assertEquals("GlobalAppHelpers: Release called when count is 0.", ShadowLog.getLogsForTag("vpnandroid").get(0).msg);
		// An unmatched release only logs; the theme manager stays null.
		assertNull(app.GetThemeManager());
	}

	@Test
	public void terminateWithoutAcquisitionKillsAtOnce() {
		app.Terminate();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void terminateFinishesActivitiesAndKillsAtLastRelease() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Acquiring with the activity keeps the count above zero, so Terminate must defer the
		// kill.
		app.acquireResources(activity);

		app.Terminate();
		// Terminate finishes the acquiring activity right away, even though the kill waits.
		assertTrue(activity.isFinishing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		app.releaseResources(activity);
		// The kill happens when this release brings the count to zero.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
