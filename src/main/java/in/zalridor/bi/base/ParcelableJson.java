package in.zalridor.bi.base;

import android.os.Parcel;
import android.os.Parcelable;

import in.zalridor.mu.ds.Json;
import unnamed.ParcelableJsonCreator;

/**
 * A Json that travels in Bundles and across the process bridge. The Parcel carries the JSON text;
 * marshall() gives the raw Parcel bytes that unmarshall() reads back.
 */
public class ParcelableJson implements Parcelable {

  public static final Creator CREATOR = new ParcelableJsonCreator();

  private final Json json;

  public ParcelableJson(Json json) {
    this.json = json;
  }

  public ParcelableJson(Parcel parcel) {
    this.json = new Json(parcel.readString());
  }

  public Json toJson() {
    return json;
  }

  public byte[] marshall() {
    Parcel parcel = Parcel.obtain();
    try {
      writeToParcel(parcel, 0);
      return parcel.marshall();
    } finally {
      parcel.recycle();
    }
  }

  public static ParcelableJson unmarshall(byte[] bytes) {
    Parcel parcel = Parcel.obtain();
    try {
      parcel.unmarshall(bytes, 0, bytes.length);
      parcel.setDataPosition(0);
      return new ParcelableJson(parcel);
    } finally {
      parcel.recycle();
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(json.toString());
  }
}
