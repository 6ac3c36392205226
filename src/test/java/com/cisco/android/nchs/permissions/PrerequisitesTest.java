/*
 * Robolectric tests of Prerequisites.CheckPrerequisites. A granted universal permission wins, a
 * package named as the rooted or AVF package gets root or AVF privileges, the first answer is
 * cached in a static field until it is reset, and the AVF display name includes a translated
 * string. Each test resets the cache first because the class keeps it across calls.
 */
package com.cisco.android.nchs.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;

import com.cisco.android.nchs.permissions.Prerequisites.Permissions;
import com.cisco.anyconnect.vpn.android.R;
import com.cisco.anyconnect.vpn.android.ui.helpers.GlobalAppHelpers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PrerequisitesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void forgetCachedAnswer() {
		// Reaches the private static cache by its field name; renaming that field breaks every
		// test here.
		ReflectionHelpers.setStaticField(Prerequisites.class, "permissionCheckResult", Permissions.UNKNOWN);
	}

	private Context packageNamed(String name) {
		// Only the package name differs from the real application, so the check sees another
		// package while everything else stays real.
		return new ContextWrapper(app) {
			@Override
			public String getPackageName() {
				return name;
			}
		};
	}

	@Test
	public void universalPermissionComesFirst() {
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// Marks the permission as both requested and granted in the shadow package manager so that
		// the check finds it.
		info.requestedPermissions = new String[]{"com.cisco.permission.CISCO_VPN_ACCESS"};
		info.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
		assertEquals(Permissions.HAVE_PERMISSIONS_UNIVERSAL, Prerequisites.CheckPrerequisites(app));
	}

	@Test
	public void rootedPackageWithRootShellHasRootPrivs() {
		assertEquals(Permissions.HAVE_ROOT_PRIVS, Prerequisites.CheckPrerequisites(packageNamed(Prerequisites.ROOTED_PACKAGE)));
		// Prerequisites.haveRootAccess must also report true, which needs a working root shell on
		// the test host.
		assertTrue(Prerequisites.haveRootAccess());
	}

	@Test
	public void firstAnswerIsKept() {
		assertEquals(Permissions.HAVE_AVF_PRIVS, Prerequisites.CheckPrerequisites(packageNamed(Prerequisites.AVF_PACKAGE)));
		// Asking again with the real app still returns the cached AVF answer, not a fresh check.
		assertEquals(Permissions.HAVE_AVF_PRIVS, Prerequisites.CheckPrerequisites(app));

		forgetCachedAnswer();
		// After the reset, the real app with no permission and no special name gets NO_PRIVS.
		assertEquals(Permissions.NO_PRIVS, Prerequisites.CheckPrerequisites(app));
	}

	@Test
	public void avfDisplayNameCarriesTranslatedString() {
		GlobalAppHelpers helpers = (GlobalAppHelpers) app;
		// The translated string is available only between acquire and release, so release sits in
		// finally to leave UITranslator invalidated for later tests.
		helpers.acquireResources(app);
		try {
			assertEquals("AnyConnect ICS+ " + app.getString(R.string.operating_mode_limited_features),
					Prerequisites.getDisplayName(Prerequisites.AVF_PACKAGE));
		} finally {
			helpers.releaseResources(app);
		}
	}
}
