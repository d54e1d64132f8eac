/*
 * Started service that, on each start, checks the enabled location providers in order and
 * broadcasts the first last-known position it finds, then stops. No new fix is requested, so if no
 * provider has a cached position, nothing is sent.
 */
package dalvilor.asun.smoothly.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;

/**
 * 定位: 取最近一次的位置, 以广播"locationAction"发出经纬度(Longitude, Latitude)
 */
public class LocationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// getProviders(true) returns only providers that are enabled.
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				sendBroadcast(new Intent("locationAction").putExtra("Longitude", location.getLongitude())
						.putExtra("Latitude", location.getLatitude()));
				break;
			}
		}
		// stopSelf(startId) stops the service only if no newer start request has arrived since.
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
