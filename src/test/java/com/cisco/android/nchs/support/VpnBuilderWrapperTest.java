/*
 * Runs VpnBuilderWrapper against a real ICSSupportService in Robolectric. The test starts and
 * binds the service, receives the bind's completion through IPCServerThread, forwards builder
 * calls across the binder, and checks that Destroy unbinds and stops the service.
 */
package com.cisco.android.nchs.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.cisco.android.nchs.ipc.IPCServerThread;
import com.cisco.anyconnect.vpn.android.support.ics.ICSSupportService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VpnBuilderWrapperTest {
	private static final String ACTION = "com.cisco.anyconnect.vpn.android.support.ics.ICSSupportService";

	@Test
	public void wrapperDrivesBuilderOfBoundSupportService() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		// The host's part: Android would hand the bound service's binder to the connection.
		Intent intent = new Intent(ACTION).setPackage(app.getPackageName());
		ICSSupportService service = Robolectric.buildService(ICSSupportService.class, intent).create().get();
		// Makes the shadow application hand this service's binder to any bindService call for the
		// intent.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, ICSSupportService.class), service.onBind(intent));

		IPCServerThread ipcServer = new IPCServerThread();
		VpnBuilderWrapper wrapper = new VpnBuilderWrapper(app, ipcServer);
		assertTrue(wrapper.startVpnService());
		// Starting is checked by action, so the intent the wrapper sends must carry ACTION.
		assertEquals(ACTION, shadowOf(app).getNextStartedService().getAction());
		// The bind callback runs only when the main looper idles; the wait below then returns the
		// outcome the wrapper reported, and without the idle it would time out.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ipcServer.waitForRequestedOperation(1000));
		assertTrue(wrapper.isVpnServiceStarted());

		assertTrue(wrapper.addAddress("10.1.2.3", 24));
		assertTrue(wrapper.addRoute("10.0.0.0", 8));
		assertTrue(wrapper.addDnsServer("10.0.0.53"));
		assertTrue(wrapper.addSearchDomain("example.com"));
		assertTrue(wrapper.setMtu(1400));
		assertTrue(wrapper.setSession("session"));
		assertFalse(wrapper.addAddress("fd00::zz", 64));
		assertFalse(wrapper.addRoute("10.1.2.3", 8));

		wrapper.Destroy();
		// Destroy must unbind exactly one connection and stop the service started with ACTION.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		assertEquals(ACTION, shadowOf(app).getNextStoppedService().getAction());
	}
}
