/*
 * Holds two fixed integer request codes, 1000 and 1001, for location and GPS.
 */
package in.nic.ssr.tspc.utilities;

public class AppConstants {
    public static final int LOCATION_REQUEST = 1000;
    public static final int GPS_REQUEST = 1001;
}
