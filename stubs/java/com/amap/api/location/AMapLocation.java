// Stand-in for the AMap location client: an Android location fix together with its city.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private final String mCity;

	public AMapLocation(Location fix, String city) {
		super(fix);
		mCity = city;
	}

	/** The city from the device's Geocoder, or null when it found none. */
	public String getCity() {
		return mCity;
	}
}
