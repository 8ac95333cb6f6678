/*
 * Delivers location fixes through Robolectric's LocationManager shadow after Main has started,
 * then checks what AppManager reports. It checks the coordinates, the fix time and the address
 * parts from the geocoder, the values kept when the geocoder has no address, and that no fix lands
 * after stoplocate. Each test builds Main first, so AppManager.getAppManager() already holds its
 * location object when fixes arrive.
 */
package com.velsaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class LocationTest extends AppTestBase {

	private static Location fix(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		// GetLocTime later returns this fixed time as its decimal string.
		fix.setTime(1765843200000L);
		return fix;
	}

	private static void deliver(Location fix) {
		shadowOf(locationManager()).simulateLocation(fix);
		// Idles the main looper so that listener work posted there runs before the asserts look.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	@Test
	public void fixFromMainsLocationFillsAppManager() {
		Address address = new Address(Locale.CHINA);
		address.setAdminArea("云南省");
		address.setLocality("昆明市");
		address.setSubLocality("五华区");
		address.setAddressLine(0, "云南省昆明市五华区翠湖南路1号");
		Robolectric.buildActivity(Main.class).setup();
		AppManager am = AppManager.getAppManager();
		// The geocoder is read out of the location object by reflection so that its shadow can be
		// given the address before the fix arrives.
		Geocoder geocoder = ReflectionHelpers.getField(am.location, "geocoder");
		shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
		// No fix has arrived yet right after setup.
		assertFalse(am.location.bLocationOK);
		deliver(fix(25.04, 102.71));
		assertTrue(am.location.bLocationOK);
		assertEquals(25.04, am.GetLat(), 1e-9);
		assertEquals(102.71, am.GetLng(), 1e-9);
		assertEquals("1765843200000", am.GetLocTime());
		assertEquals("云南省", am.GetProvince());
		assertEquals("昆明市", am.GetCity());
		assertEquals("五华区", am.GetDistrict());
		assertEquals("云南省昆明市五华区翠湖南路1号", am.GetFullAddress());
	}

	@Test
	public void afterStoplocateNoFixArrives() {
		Robolectric.buildActivity(Main.class).setup();
		AppManager am = AppManager.getAppManager();
		am.location.stoplocate();
		assertFalse(am.location.bLocation);
		deliver(fix(25.04, 102.71));
		assertFalse(am.location.bLocationOK);
		// After stoplocate the fix is ignored, and GetLat stays at -1.
		assertEquals(-1, am.GetLat(), 0);
	}

	@Test
	public void fixWithoutAddressKeepsPlaceholders() {
		Robolectric.buildActivity(Main.class).setup();
		AppManager am = AppManager.getAppManager();
		deliver(fix(31.2, 121.5));
		assertTrue(am.location.bLocationOK);
		assertEquals(31.2, am.GetLat(), 1e-9);
		assertEquals(121.5, am.GetLng(), 1e-9);
		// The geocoder shadow was given no address, so the values held before any fix remain.
		assertEquals("Provice", am.GetProvince());
		assertEquals("City", am.GetCity());
		assertEquals("District", am.GetDistrict());
		assertEquals("FullAddress", am.GetFullAddress());
	}
}
