/*
 * Determines a country for the user session and collects device identity details. The constructor
 * reads the device id, phone number and SIM country, then either uses a cached location, waits for
 * a GPS fix, or falls back at once to the SIM or locale country. A location found this way is
 * reverse-geocoded to fill the area fields. On each path, locationResolved makes storing the
 * country in UserSession and posting message 0 to MainFragmentActivity's UI handler happen once
 * per instance. Most fields are static, so the getters return the values from the most recently
 * constructed instance.
 */
package com.draviria.recharge.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;

import com.draviria.recharge.MainFragmentActivity;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationHelper{
	/**
	 * Once this is true, later fixes are ignored, so the session update and the handler message
	 * are not repeated.
	 */
	public boolean locationResolved;
	private Context context;
	private static String deviceId;
	private LocationManager locationManager;
	private static String adminArea;
	private static String locality;
	private static String countryCode;
	private static String phoneNumber;
	private static String addressLine;
	private UserSession session;

	public LocationHelper(Context context) {
		this.context = context;
		TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId can return null, for example on devices without telephony. In that case
		// ANDROID_ID is used below.
		deviceId = tMgr.getDeviceId();
		phoneNumber = tMgr.getLine1Number();
		session = new UserSession(context);
		if (deviceId == null) {
			ContentResolver cr = context.getContentResolver();
			deviceId = Secure.getString(cr, Secure.ANDROID_ID);
		}
		countryCode = tMgr.getSimCountryIso();
		// An empty SIM country falls back to the locale's country, so a device with no SIM and
		// locale en_IN gets "IN".
		if (countryCode == "" || countryCode.length() == 0) {
			countryCode = context.getApplicationContext().getResources().getConfiguration().locale.getCountry();
		}
		// These are static, so each new instance clears the values left by an earlier one until
		// its own geocoding succeeds.
		adminArea = "";
		locality = "";
		addressLine = "";
		
		try {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			// With no enabled provider, the SIM or locale country is stored at once.
			if (!gps_enabled && !network_enabled) {
				// neither GPS nor network provider is enabled
				locationResolved = true;
				session.setCountry(countryCode);
				Message.obtain(MainFragmentActivity.getUiHandler(), 0).sendToTarget();
			} else {
				// The cached GPS fix is read even when only the network provider is enabled, and
				// it takes precedence over the network fix.
				Location loc_gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (network_enabled && loc_gps == null) {
					Location loc_Network = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if (loc_Network != null) {
						if(!locationResolved){
							onLocationFound(loc_Network);
						}
					} else {
						// none of the location is available 
						if(!locationResolved){
							locationResolved = true;
							session.setCountry(countryCode);
							Message.obtain(MainFragmentActivity.getUiHandler(), 0).sendToTarget();
						}
					}
				} else {
					// With GPS enabled but no cached fix, the listener waits for the first GPS fix.
					if (loc_gps == null) {
						locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
					}
					// When loc_gps is null this call does nothing, because onLocationFound ignores
					// null locations. The pending GPS update then resolves the location instead.
					onLocationFound(loc_gps);
				}
			}
		} catch (Exception e) {
			// Any failure here, such as a SecurityException when location permission is missing,
			// falls back to the SIM or locale country.
			e.printStackTrace();
			// if exception occurred while location fetching
			locationResolved = true;
			session.setCountry(countryCode);
			Message.obtain(MainFragmentActivity.getUiHandler(), 0).sendToTarget();
		}
	}

	/**
	 * Registered only for the GPS provider, and it forwards each fix to onLocationFound.
	 */
	LocationListener locationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
			onLocationFound(location);
		}
	};

	private void onLocationFound(Location location) {
		if(context != null && location != null){
			if(!locationResolved){
				locationResolved = true;
				// location found
				try {
					// stop GPS updates
					if(location.getProvider().equals(LocationManager.GPS_PROVIDER)){
						locationManager.removeUpdates(locationListener);
					}
				} catch (Exception e) {
				}
				Geocoder geocoder = new Geocoder(context, Locale.getDefault());
				List<Address> listAddresses;
				try {
					try {
						// Asks for a single address. After any exception it retries once, and an
						// IOException from the retry is caught by the outer handler.
						listAddresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					} catch (Exception e) {
						e.printStackTrace();
						// retry once
						listAddresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					}
					if (listAddresses.size() > 0) {
						locality = listAddresses.get(0).getLocality();
						adminArea = listAddresses.get(0).getAdminArea();
						countryCode = listAddresses.get(0).getCountryCode();
						addressLine = listAddresses.get(0).getAddressLine(0);
						String tempCountry = listAddresses.get(0).getCountryName();
						if (tempCountry != null && tempCountry.trim().length() > 0) {
							// A non-blank country name replaces the code, so the session can
							// receive "India" rather than "IN".
							countryCode = tempCountry;
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// This also runs when geocoding fails, and then the SIM or locale country is
				// stored.
				session.setCountry(countryCode);
				Message.obtain(MainFragmentActivity.getUiHandler(), 0).sendToTarget();
			}
		}
	}
	
	public String getCountryCode(){
		return countryCode;
	}
	
	public String getAdminArea(){
		return adminArea;
	}
	
	public String getLocality(){
		return locality;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}
	
    /**
     * Unregisters the GPS listener if no fix has arrived. If nothing was registered, any exception
     * is ignored.
     */
    public void stopLocationUpdates() {
    	try {
			locationManager.removeUpdates(locationListener);
		} catch (Exception e) {
		}
    }
}
