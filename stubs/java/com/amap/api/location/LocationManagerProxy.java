// Stand-in for the AMap location client: Android's LocationManager fixes, with their city from Android's Geocoder.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {

	private static final String TAG = "LocationManagerProxy";

	private final Context mContext;
	private final LocationManager mLocationManager;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final List<AMapLocationListener> mListeners = new ArrayList<AMapLocationListener>();

	// Takes every fix from the device's providers and locates it off the main thread.
	private final LocationListener mFixListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			locate(location);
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
	};

	private LocationManagerProxy(Context context) {
		mContext = context.getApplicationContext();
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/**
	 * The provider name is AMap's own ("lbs"); every enabled provider of the device is asked
	 * instead, and the newest last known fix is answered first.
	 */
	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		boolean first = mListeners.isEmpty();
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
		if (!first || mLocationManager == null) {
			return;
		}
		Location last = null;
		for (String name : mLocationManager.getProviders(true)) {
			try {
				mLocationManager.requestLocationUpdates(name, minTime, minDistance, mFixListener,
						Looper.getMainLooper());
				Location known = mLocationManager.getLastKnownLocation(name);
				if (known != null && (last == null || known.getTime() > last.getTime())) {
					last = known;
				}
			} catch (SecurityException e) {
				Log.w(TAG, "no permission for provider " + name, e);
			}
		}
		if (last != null) {
			locate(last);
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		mListeners.remove(listener);
		if (mListeners.isEmpty() && mLocationManager != null) {
			mLocationManager.removeUpdates(mFixListener);
		}
	}

	public void destory() {
		mListeners.clear();
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(mFixListener);
		}
	}

	private void locate(final Location fix) {
		new Thread("AMapLocate") {
			@Override
			public void run() {
				final AMapLocation location = new AMapLocation(fix, cityOf(fix));
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Copied: a listener may remove itself while it is told.
						for (AMapLocationListener l : new ArrayList<AMapLocationListener>(mListeners)) {
							if (mListeners.contains(l)) {
								l.onLocationChanged(location);
							}
						}
					}
				});
			}
		}.start();
	}

	private String cityOf(Location fix) {
		if (!Geocoder.isPresent()) {
			return null;
		}
		try {
			List<Address> found = new Geocoder(mContext).getFromLocation(fix.getLatitude(),
					fix.getLongitude(), 1);
			if (found != null && !found.isEmpty()) {
				Address a = found.get(0);
				return a.getLocality() != null ? a.getLocality()
						: a.getSubAdminArea() != null ? a.getSubAdminArea() : a.getAdminArea();
			}
		} catch (Exception e) {
			Log.w(TAG, "geocoding failed", e);
		}
		return null;
	}
}
