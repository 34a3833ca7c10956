/*
 * Fetches one device location through the Google Play services fused provider and publishes it in
 * LocationProvider's static location field, clearing waitingForLocation. connect starts the
 * client; once connected, a cached last location is used directly, otherwise low-power updates are
 * requested and the first one received is kept. The client disconnects after a location is stored;
 * failure and suspension are only logged.
 */
package unnamed;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

final class FusedLocationService implements GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, LocationListener {

  private GoogleApiClient apiClient;
  private LocationRequest locationRequest;

  FusedLocationService() {
    LocationProvider.helper.log.info("{} creating new.", "FusedLocationService");
    locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_LOW_POWER);
    apiClient = new GoogleApiClient.Builder(LocationProvider.helper.app.getContext())
        .addApi(LocationServices.API)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .build();
  }

  void connect() {
    if (apiClient != null) apiClient.connect();
  }

  @Override
  public void onConnected(Bundle bundle) {
    LocationProvider.helper.log.info("onConnected");
    Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);

    // A cached fix ends the work at once without requesting updates.
    if (lastLocation != null) {
      LocationProvider.location = lastLocation;
      LocationProvider.waitingForLocation = false;
      apiClient.disconnect();
    } else {
      LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }
  }

  @Override
  public void onLocationChanged(Location location) {
    LocationProvider.helper.log.info("onLocationChanged");
    LocationProvider.location = location;
    // Updates are removed before disconnecting so only the first fix is taken.
    LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
    LocationProvider.waitingForLocation = false;
    apiClient.disconnect();
  }

  @Override
  public void onConnectionFailed(ConnectionResult result) {
    // waitingForLocation is left unchanged here.
    LocationProvider.helper.log.info("ConnectionFailed:{}", result.getErrorCode());
  }

  @Override
  public void onConnectionSuspended(int i) {
    LocationProvider.helper.log.info("onConnectionSuspended cause:{}", i);
  }
}
