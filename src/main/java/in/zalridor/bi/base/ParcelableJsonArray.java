package in.zalridor.bi.base;

import android.os.Parcel;
import android.os.Parcelable;

import in.zalridor.mu.ds.JsonArray;
import unnamed.ParcelableJsonArrayCreator;

/**
 * A JsonArray that travels in Bundles, its values written as ParcelableJson writes them.
 */
public class ParcelableJsonArray implements Parcelable {

  public static final Creator CREATOR = new ParcelableJsonArrayCreator();

  private final JsonArray jsonArray;

  public ParcelableJsonArray(JsonArray jsonArray) {
    this.jsonArray = jsonArray;
  }

  public ParcelableJsonArray(Parcel parcel) {
    this.jsonArray = ParcelableJson.readArray(parcel);
  }

  public JsonArray toJsonArray() {
    return jsonArray;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    ParcelableJson.writeArray(dest, jsonArray);
  }
}
