/*
 * Declares one permission name as a compile-time string constant inside a nested permission class.
 */
package com.privaza;

public final class Manifest {
	public static final class permission {
		public static final String MAPS_RECEIVE = "com.vogella.android.locationapi.maps.permission.MAPS_RECEIVE";
	}
}
