/*
 * Starts Main and WelcomeActivity under Robolectric and checks what they set up and where their
 * buttons lead. The first test feeds identifiers through the TelephonyManager shadow and expects
 * AppManager to hold them, along with running location and both sharing APIs. The second removes
 * the active network and expects the offline toast both at start-up and on the button, with no
 * activity started. The third checks that the welcome button leads to CaptureActivity.
 */
package com.velsaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.velsaria.app.ui.CaptureActivity;
import com.velsaria.app.ui.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MainTest extends AppTestBase {

	@Test
	public void mainStartsAndItsButtonOpensWelcome() {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// These are set before setup, so anything Main reads while starting already sees them.
		shadowOf(tm).setDeviceId("860000000000001");
		shadowOf(tm).setSimSerialNumber("89860000000000000002");
		shadowOf(tm).setSubscriberId("460000000000003");
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		AppManager am = AppManager.getAppManager();
		assertTrue("locating", am.location.bLocation);
		assertEquals("860000000000001", am.getStrImei());
		// getStrImel returns the SIM serial set above.
		assertEquals("89860000000000000002", am.getStrImel());
		assertEquals("460000000000003", am.getStrImsi());
		assertNotNull(am.api);
		assertNotNull(am.mTencent);
		main.findViewById(R.id.imageBtn).performClick();
		// getNextStartedActivity also takes the intent off Robolectric's queue.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void offlineTheToastShowsInsteadOfWelcome() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		String offline = main.getString(R.string.network_not_connected);
		assertEquals(offline, ShadowToast.getTextOfLatestToast());
		// Reset so that the next assert can only see a toast from the click, not the one from
		// start-up.
		ShadowToast.reset();
		main.findViewById(R.id.imageBtn).performClick();
		assertEquals(offline, ShadowToast.getTextOfLatestToast());
		// Null means the offline click started nothing.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void welcomeButtonOpensCapture() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		welcome.findViewById(R.id.imageKnow).performClick();
		assertEquals(CaptureActivity.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}
}
