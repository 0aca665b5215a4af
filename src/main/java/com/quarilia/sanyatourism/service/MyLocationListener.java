/*
 * Forwards each fix from the LocationManager to LocalLocationService.updateLocation, which does
 * all filtering and storage; status and provider on/off events are only logged.
 * LocalLocationService creates one shared instance and registers it for GPS updates.
 */
package com.quarilia.sanyatourism.service;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.quarilia.sanyatourism.happytour.utils.GenUtil;

public class MyLocationListener implements LocationListener {
	private String TAG = "MyLocationListener";
	@Override
	public void onLocationChanged(Location location) {
		LocalLocationService.updateLocation(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		GenUtil.print(TAG, "onStatusChanged... provider "+provider +" status "+status);
	}

	@Override
	public void onProviderEnabled(String provider) {
		GenUtil.print(TAG, "onProviderEnabled...");
	}

	@Override
	public void onProviderDisabled(String provider) {
		GenUtil.print(TAG, "onProviderDisabled...");
	}
	
	

}
