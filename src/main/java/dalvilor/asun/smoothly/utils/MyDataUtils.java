/*
 * Computes the ground distance between two latitude/longitude points on a sphere.
 */
package dalvilor.asun.smoothly.utils;

public class MyDataUtils {

	private static final double EARTH_RADIUS = 6378137;// 地球半径(米)

	/** 两个经纬度之间的大圆距离(米) */
	public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.toRadians(lat1), b = Math.toRadians(lat2);
		// Haversine formula with inputs in degrees. One degree of latitude gives
		// 2·6378137·asin(sin 0.5°) ≈ 111319 m.
		double h = Math.pow(Math.sin((b - a) / 2), 2)
				+ Math.cos(a) * Math.cos(b) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
	}
}
