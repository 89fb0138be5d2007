/*
 * Ends one pending location request: the first fix stops the time-out, is passed on through
 * CallBackLocation and the listener is removed. The status and provider callbacks do nothing, so
 * turning a provider on or off never ends the wait.
 */
package com.garrenia.nativetoolkit;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Waits for the fix that LocationUtils.getLocation asked for. The first location cancels the
 * time-out, goes to Unity and unregisters the listener, so a next getLocation can start again.
 */
public class MyLocationListener implements LocationListener {

	@Override
	public void onLocationChanged(Location location) {
		LocationUtils.removeTimer();
		LocationUtils.CallBackLocation(location);
		LocationUtils.remove();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {	}

	@Override
	public void onProviderEnabled(String provider) {	}

	@Override
	public void onProviderDisabled(String provider) {	}
}
