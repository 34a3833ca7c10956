package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.content.ContextCompat;

/**
 * Holds the last location fix, which goes out with every server request. The first call starts a
 * FusedLocationService fetch when location permission is granted.
 */
final class LocationProvider {

    static final MuEnvironment helper = MuEnvironment.get("LocationProvider");

    static Location location;
    static boolean waitingForLocation;

    private LocationProvider() {
    }

    static Location getLastLocation() {
        if (location == null && !waitingForLocation && hasPermission()) {
            waitingForLocation = true;
            new FusedLocationService().connect();
        }
        return location;
    }

    private static boolean hasPermission() {
        return ContextCompat.checkSelfPermission(helper.app.getContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
