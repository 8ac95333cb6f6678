/*
 * Base for Robolectric tests. Before each test it clears the AppManager and CameraManager
 * singletons by reflection, resets the stub server's update version and last upload, starts the
 * server and installs a proxy policy. After each test it restores direct connections and stops the
 * server. runUntil and runFor drain the main looper in 10 ms steps, so work posted from background
 * threads gets run.
 */
package com.velsaria.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velsaria.app.camera.CameraManager;
import com.velsaria.stub.StubServer;

import java.net.ProxySelector;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Fresh singletons and a running stub server for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	private final HostShadows.MainThreadNetworkPolicy network = new HostShadows.MainThreadNetworkPolicy();

	@Before
	public void freshApp() throws Exception {
		// The singleton fields are nulled so that state from one test can't leak into the next.
		ReflectionHelpers.setStaticField(AppManager.class, "instance", null);
		ReflectionHelpers.setStaticField(CameraManager.class, "cameraManager", null);
		StubServer.updateVersion = 1;
		StubServer.lastUpload = null;
		StubServer.start();
		ProxySelector.setDefault(network);
	}

	@After
	public void stopServer() {
		// Direct connections are restored before the server stops.
		ProxySelector.setDefault(network.direct);
		StubServer.stop();
	}

	/** Runs the main looper until the condition holds, for 10 seconds at most. */
	public static void runUntil(String what, BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out waiting for " + what);
	}

	/** Runs the main looper for the given time. */
	public static void runFor(long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
