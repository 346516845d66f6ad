// Stand-in for the Baidu location SDK: the options of a LocationClient.
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	/** Kept as asked; the stand-in hands the device's coordinates unconverted. */
	String coorType;
	int scanSpan;
	String addrType;

	/** Whether the GPS provider is consulted. */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Milliseconds between fixes; 0 hands a single fix. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	/** "all" adds the fix's address. */
	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}
}
