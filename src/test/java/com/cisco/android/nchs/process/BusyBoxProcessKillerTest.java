/*
 * Host tests of BusyBoxProcessKiller: a verified busybox kills a running process by name, while a
 * replaced, unverified one is never executed. Setup reloads the signature catalogs and copies
 * busybox to the path the app uses.
 */
package com.cisco.android.nchs.process;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cisco.anyconnect.vpn.android.crypto.FileVerifier;
import com.cisco.anyconnect.vpn.android.ui.Globals;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BusyBoxProcessKillerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String busybox;

	/**
	 * The host's part: the busybox stand-in goes where a device has the app's busybox, and the
	 * app starts again for this test's directories (Robolectric keeps static state across tests).
	 */
	@Before
	public void installBusybox() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		// Clearing the cached catalog map by its private field name forces onCreate to load the
		// catalogs again for this test's files directory.
		ReflectionHelpers.setStaticField(FileVerifier.class, "sFileAssetSignatureMap", null);
		app.onCreate();
		busybox = Globals.GetBusyboxPath(app);
		// Copied from stubs/busybox relative to the working directory, replacing any copy that an
		// earlier test left there.
		Files.copy(Paths.get("stubs/busybox"), Paths.get(busybox), StandardCopyOption.REPLACE_EXISTING);
		new File(busybox).setExecutable(true);
	}

	@Test
	public void killsRunningProcessByName() throws Exception {
		// A name unique to this run, such as bbk123456, so that killing by name hits only the
		// process started here.
		String name = "bbk" + System.nanoTime() % 1000000;
		File program = new File(tmp.getRoot(), name);
		// A copy of sleep under the new name makes the running process findable by that name.
		Files.copy(Paths.get("/bin/sleep"), program.toPath());
		program.setExecutable(true);
		Process process = new ProcessBuilder(program.getPath(), "60").start();
		try {
			assertTrue(new BusyBoxProcessKiller(busybox).killProcesses(name));
			// A true result is not enough on its own; the process must also exit within ten
			// seconds.
			assertTrue(process.waitFor(10, TimeUnit.SECONDS));
		} finally {
			// Cleans up the sleeper even when an assertion fails.
			process.destroyForcibly();
		}
	}

	@Test
	public void unverifiedBusyboxRunsNothing() throws IOException {
		File marker = new File(tmp.getRoot(), "ran");
		// Overwrites busybox with a script that would create the marker, so its contents no longer
		// match the catalog.
		Files.write(Paths.get(busybox), ("#!/bin/sh\ntouch " + marker + "\n").getBytes(StandardCharsets.UTF_8));
		assertFalse(new BusyBoxProcessKiller(busybox).killProcesses("anything"));
		// A missing marker shows the killer refused before running the file, not merely that the
		// run failed afterwards.
		assertFalse(marker.exists());
	}
}
