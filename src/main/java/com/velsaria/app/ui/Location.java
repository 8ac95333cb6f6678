/*
 * startlocate registers for updates from each provider present, GPS and network, delivered on the
 * main looper at most every five seconds; stoplocate removes them. Each fix writes latitude,
 * longitude and fix time to AppManager and sets bLocationOK. A Geocoder lookup then adds province,
 * city, district and the first address line when it finds an address.
 */
package com.velsaria.app.ui;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.velsaria.app.AppManager;

import java.util.List;

/**
 * Locates the phone with Android's LocationManager (GPS and network) and fills AppManager with
 * each fix and, where Geocoder finds one, its address.
 */
public class Location implements LocationListener {

	private static final String TAG = "Location";
	private static final long MIN_TIME_MS = 5000;

	private final LocationManager locationManager;
	private final Geocoder geocoder;
	/** True while locating. */
	public boolean bLocation = false;
	/** True once a fix has come. */
	public boolean bLocationOK = false;

	public Location(Context context) {
		// The application context is kept, so the listener holds no reference to a short-lived
		// activity.
		context = context.getApplicationContext();
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		geocoder = new Geocoder(context);
	}

	public void startlocate() {
		bLocation = true;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				// A provider the device lacks is skipped. A RuntimeException, such as a missing
				// permission, is logged so the other provider still registers.
				if (locationManager.getProvider(provider) != null) {
					// Zero minimum distance: updates are limited by time alone.
					locationManager.requestLocationUpdates(provider, MIN_TIME_MS, 0, this, Looper.getMainLooper());
				}
			} catch (RuntimeException e) {
				Log.d(TAG, provider + ": " + e);
			}
		}
	}

	public void stoplocate() {
		locationManager.removeUpdates(this);
		bLocation = false;
	}

	@Override
	public void onLocationChanged(android.location.Location location) {
		AppManager am = AppManager.getAppManager();
		am.SetLat(location.getLatitude());
		am.SetLng(location.getLongitude());
		// Fix time in milliseconds since the epoch, stored as text.
		am.SetLocTime(Long.toString(location.getTime()));
		// Set before the address lookup, so a failed lookup still counts as a fix; nothing here
		// sets it back to false.
		bLocationOK = true;
		try {
			// Asks for one address; a failure or an empty answer leaves the address fields as the
			// previous fix left them.
			List<Address> addresses = geocoder.getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address address = addresses.get(0);
				am.SetProvince(address.getAdminArea());
				am.SetCity(address.getLocality());
				am.SetDistrict(address.getSubLocality());
				am.SetFullAddress(address.getAddressLine(0));
			}
		} catch (Exception e) {
			Log.d(TAG, "no address: " + e);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
