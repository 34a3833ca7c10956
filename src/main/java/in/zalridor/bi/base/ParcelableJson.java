package in.zalridor.bi.base;

import android.os.Parcel;
import android.os.Parcelable;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;
import unnamed.ParcelableJsonCreator;

/**
 * A Json that travels in Bundles and across the process bridge. Values keep their types, as the
 * readers cast them (a ResponseCode, a nested ParcelableJson): nested Json and JsonArray go entry by
 * entry, the JSON null as a marker, anything else through Parcel.writeValue. marshall() gives the raw
 * Parcel bytes that unmarshall() reads back.
 */
public class ParcelableJson implements Parcelable {

  public static final Creator CREATOR = new ParcelableJsonCreator();

  private final Json json;

  public ParcelableJson(Json json) {
    this.json = json;
  }

  public ParcelableJson(Parcel parcel) {
    this.json = readJson(parcel);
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
    writeJson(dest, json);
  }

  private static final int VALUE = 0, JSON = 1, ARRAY = 2, NULL = 3;

  static void writeJson(Parcel dest, Json json) {
    dest.writeInt(json.size());
    for (Object key : json.keySet()) {
      dest.writeString((String) key);
      writeItem(dest, json.opt((String) key));
    }
  }

  static Json readJson(Parcel parcel) {
    Json json = new Json();
    for (int i = parcel.readInt(); i > 0; i--) {
      String key = parcel.readString();
      json.put(key, readItem(parcel));
    }
    return json;
  }

  static void writeArray(Parcel dest, JsonArray array) {
    dest.writeInt(array.size());
    for (int i = 0; i < array.size(); i++) {
      writeItem(dest, array.get(i));
    }
  }

  static JsonArray readArray(Parcel parcel) {
    JsonArray array = new JsonArray();
    for (int i = parcel.readInt(); i > 0; i--) {
      array.add(readItem(parcel));
    }
    return array;
  }

  private static void writeItem(Parcel dest, Object value) {
    if (value instanceof Json) {
      dest.writeInt(JSON);
      writeJson(dest, (Json) value);
    } else if (value instanceof JsonArray) {
      dest.writeInt(ARRAY);
      writeArray(dest, (JsonArray) value);
    } else if (value == Json.NULL) {
      dest.writeInt(NULL);
    } else {
      dest.writeInt(VALUE);
      dest.writeValue(value);
    }
  }

  private static Object readItem(Parcel parcel) {
    switch (parcel.readInt()) {
      case JSON: return readJson(parcel);
      case ARRAY: return readArray(parcel);
      case NULL: return Json.NULL;
      default: return parcel.readValue(ParcelableJson.class.getClassLoader());
    }
  }
}
