/*
 * Stand-in for the geocoding service behind android.location.Geocoder, which can't be had here. Under
 * Robolectric (named in robolectric.properties) Geocoder.getFromLocationName answers from the
 * addresses registered with register(), and finds nothing for any other.
 */
package stubs;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class GeocodingService {

	/** location name, lower case -> {latitude, longitude} */
	private static final Map<String, double[]> places = new ConcurrentHashMap<String, double[]>();

	public static void register(String locationName, double latitude, double longitude) {
		places.put(locationName.toLowerCase(Locale.ROOT), new double[] {latitude, longitude});
	}

	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) {
		List<Address> found = new ArrayList<Address>();
		double[] place = places.get(locationName.toLowerCase(Locale.ROOT));
		if (place != null && maxResults > 0) {
			Address address = new Address(Locale.FRANCE);
			address.setAddressLine(0, locationName);
			address.setLatitude(place[0]);
			address.setLongitude(place[1]);
			found.add(address);
		}
		return found;
	}
}
