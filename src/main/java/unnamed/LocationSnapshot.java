/*
 * Stores a location as latitude and longitude rounded to five decimal places, serialised as JSON
 * with lat and lng keys.
 */
package unnamed;

import android.location.Location;

import in.zalridor.mu.ds.Json;

class LocationSnapshot implements SerialStringable {

  private final static MuEnvironment helper = MuEnvironment.get("ULocation");

  private double latitude;
  private double longitude;

  private LocationSnapshot() {
    // to allow creating blank model
  }

  private LocationSnapshot(Location location) {
    latitude = helper.number.round(location.getLatitude(), 5);
    longitude = helper.number.round(location.getLongitude(), 5);
  }

  public static LocationSnapshot of(Location location) {
    // Null in gives null out, so callers must check before calling toJson.
    return (location == null) ? null : new LocationSnapshot(location);
  }

  @Override
  public String toSerialString() {
    Json json = new Json();
    json.put("lat", latitude);
    json.put("lng", longitude);

    return json.toString();
  }

  @Override
  public void fromSerialString(String str) {
    Json json = helper.string.toJson(str);
    // Missing keys fall back to -Double.MAX_VALUE rather than 0, so an absent coordinate is not
    // read as zero degrees.
    latitude = json.optDouble("lat", -Double.MAX_VALUE);
    longitude = json.optDouble("lng", -Double.MAX_VALUE);
  }

  public Json toJson() {
    Json json = new Json();
    json.put("lat", latitude);
    json.put("lng", longitude);

    return json;
  }

  @Override
  public String toString() {
    return "ULocation{lat:'" + latitude + "', lng:'" + longitude
        + "'}";
  }
}
