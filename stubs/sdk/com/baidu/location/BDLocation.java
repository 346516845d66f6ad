// Stand-in for the Baidu location SDK: one fix, built from the device's own location and, when
// asked for, the address Android's Geocoder knows for it (null parts when it knows none).
package com.baidu.location;

import android.location.Address;
import android.location.Location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final Address address;

	BDLocation(Location location, Address address) {
		this.latitude = location.getLatitude();
		this.longitude = location.getLongitude();
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return address == null ? null : address.getAddressLine(0);
	}

	public String getCountry() {
		return address == null ? null : address.getCountryName();
	}

	public String getProvince() {
		return address == null ? null : address.getAdminArea();
	}

	public String getCity() {
		return address == null ? null : address.getLocality();
	}

	public String getStreet() {
		return address == null ? null : address.getThoroughfare();
	}
}
