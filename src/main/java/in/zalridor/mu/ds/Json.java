/*
 * Holds JSON object data as string keys mapped to values, in insertion order. The typed `put`
 * overloads end in `wrapNPut`, where a null key throws and a null value removes the key. The
 * `opt*` and `get*` readers convert stored values through `objectToNumber`, `objectToBoolean` and
 * `objectToString`. The `optNew*` readers also store an empty container when one is missing. Text
 * is parsed by `JsonTokenReader` and written by `JsonStringWriter`, and conversion to `org.json`
 * goes through that text.
 */
package in.zalridor.mu.ds;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonNull;
import unnamed.JsonStringWriter;
import unnamed.JsonTokenReader;
import unnamed.MuEnvironment;
import unnamed.ResponseBugException;
import unnamed.ReflectUtils;
import unnamed.SerialStringable;

public class Json implements Map {
  private static final MuEnvironment logger = MuEnvironment.get("Json");
  /**
   * Because the map is a `LinkedHashMap`, `writeTo` emits keys in the order they were first put.
   * The parsing constructor adopts the map of the parsed object instead of creating one.
   */
  private final LinkedHashMap nameValuePairs;

  /**
   * Sentinel for an explicit JSON null. A Java null passed to `put` is not stored; it removes the
   * key instead.
   */
  public static final Object NULL = new JsonNull();

  // Map interface entry point; keys are always strings
  @Override
  public Object put(Object key, Object value) {
    // The key is cast to `String`, so a non-String key throws `ClassCastException`. The call
    // resolves to `put(String, Object)`, so this returns the `Json` itself rather than the
    // previous value, unlike a usual `Map`.
    return put((String) key, value);
  }

  public Json() {
    nameValuePairs = new LinkedHashMap();
  }

  /**
   * Shallow copy: nested `Json` and `JsonArray` values are the same objects in both instances, so
   * changing one changes the other.
   */
  public Json(Json json) {
    this();
    Iterator iter = json.keys();

    String key;
    while (iter.hasNext()) {
      key = (String) iter.next();
      nameValuePairs.put(key, json.opt(key));
    }
  }

  public Json(String data) {
    this(new JsonTokenReader(data));
  }

  public Json(JSONObject jsonObject) {
    // Converts by writing the `org.json` object to text and parsing that text again.
    this(jsonObject.toString());
  }

  public Json(Map map) {
    this();
    Iterator iterator = map.entrySet().iterator();

    while (iterator.hasNext()) {
      Map.Entry mapEntry = (Map.Entry) iterator.next();

      // Every value is cast to `SerialStringable`, so a map holding other value types throws
      // `ClassCastException`. A null value removes the key via `wrapNPut`.
      put((String) mapEntry.getKey(), (SerialStringable) mapEntry.getValue());
    }
  }

  public Json(Json json, String[] keys) {
    this();

    for (String key : keys) {
      Object obj = json.opt(key);

      // Listed keys that are absent, or map to null, are skipped rather than copied as null.
      if (obj != null) nameValuePairs.put(key, obj);
    }
  }

  @Override
  public int hashCode() {
    int i = nameValuePairs != null ? nameValuePairs.hashCode() : 0;
    return i;
  }

  @Override
  public boolean equals(Object obj) {
    // The classes must match exactly, so a subclass instance never equals a plain `Json`.
    if (obj == null || getClass() != obj.getClass()) return false;

    Json json = (Json) obj;

    // Key sets are compared first; values are then compared key by key through
    // `logger.object.equals`.
    if (!logger.collection.isEqualCollection(keySet(), json.keySet())) return false;

    for (String key : (Set<String>) json.keySet()) {
      if (!logger.object.equals(json.get(key), get(key))) return false;
    }

    return true;
  }

  public boolean has(String key) {
    return nameValuePairs.containsKey(key);
  }

  public void put(String key, SerialStringable value) {
    wrapNPut(key, value);
  }

  public void put(String key, Long val) {
    wrapNPut(key, val);
  }

  public void put(String key, Double val) {
    wrapNPut(key, val);
  }

  public void put(String key, Integer val) {
    wrapNPut(key, val);
  }

  public void put(String key, Boolean val) {
    wrapNPut(key, val);
  }

  public void put(String key, long val) {
    wrapNPut(key, val);
  }

  public void put(String key, double val) {
    wrapNPut(key, val);
  }

  public void put(String key, int val) {
    wrapNPut(key, val);
  }

  public void put(String key, boolean val) {
    wrapNPut(key, val);
  }

  public void put(String key, Json val) {
    wrapNPut(key, val);
  }

  public void put(String key, Collection coll) {
    // The elements are copied into a new array, so later changes to `coll` do not show up here. A
    // null `coll` stores an empty array.
    JsonArray jsonArray = new JsonArray();

    jsonArray.addAll(coll);
    put(key, jsonArray);
  }

  public void put(String key, JsonArray jsonArray) {
    // The cast selects `put(String, Object)` and avoids calling this overload again.
    put(key, (Object) jsonArray);
  }

  public void merge(Json json) {
    Iterator iterator = json.keys();

    while (iterator.hasNext()) {
      String key = (String) iterator.next();
      // Keys from the argument overwrite existing ones. Values are shared, not copied, and numbers
      // go through the NaN and infinity check in `put(String, Object)`.
      put(key, json.opt(key));
    }
  }

  public SerialStringable opt(String key, Class classType) {
    SerialStringable rv = null;
    // The value is read as text and handed to a fresh `classType` instance built by reflection. A
    // missing key gives null.
    String str = optString(key, null);

    if (str != null) {
      rv = (SerialStringable) ReflectUtils.getNewInstanceOrThrow(classType);
      rv.fromSerialString(str);
    }

    return rv;
  }

  public List optList(String key, Class classType) {
    // If the key is missing, an empty array is stored under it as a side effect. Every element
    // must be a `String` for `toSerializableArray`.
    return optNewJsonArray(key).toSerializableArray(classType);
  }

  public List optNewList(String key, Class classType) {
    List rv = optList(key, classType);

    if (rv == null) {
      rv = new ArrayList();
      put(key, rv);
    }

    return rv;
  }

  public JsonArray optStringList(String key) {
    return optNewJsonArray(key);
  }

  public JsonArray optJsonArray(String key, JsonArray defaultVal) {
    Object obj = opt(key);
    // A value of another type, such as a string, returns the default rather than throwing.
    return (obj instanceof JsonArray) ? (JsonArray) obj : defaultVal;
  }

  public JsonArray optNewJsonArray(String key) {
    JsonArray jsonArray = optJsonArray(key, null);

    // A missing key, or a key holding a non-array value, is overwritten with a new empty array.
    if (jsonArray == null) {
      jsonArray = new JsonArray();
      put(key, jsonArray);
    }

    return jsonArray;
  }

  public JsonArray getJsonArray(String key) {
    if (!has(key)) throw new RuntimeException("key:" + key + " not present");

    Object obj = opt(key);

    if (!(obj instanceof JsonArray)) throw new RuntimeException("Not instance of JsonArray: " + obj);

    return (JsonArray) obj;
  }

  public String[] optStringArray(String key) {
    JsonArray jsonArray = optNewJsonArray(key);
    // Throws `ArrayStoreException` if any element is not a `String`.
    return (String[]) jsonArray.toArray(new String[jsonArray.size()]);
  }

  public String optString(String key, String val) {
    // Non-string values are turned into text with `String.valueOf`; for example, `Integer` 5
    // becomes "5" and a nested `Json` becomes its JSON text.
    return has(key) ? objectToString(nameValuePairs.get(key)) : val;
  }

  public String getString(String key) {
    // Presence is checked with `logger.asserT` before the value is read.
    logger.asserT(has(key), "key:{} not present json:{}", key, this);

    return objectToString(nameValuePairs.get(key));
  }

  public Long optLong(String key, Long val) {
    // Decimal numeric strings are parsed as double, so "3.9" read through optInt or optLong gives 3; a
    // non-numeric string throws instead of returning the default.
    Number number = objectToNumber(nameValuePairs.get(key));
    return has(key) && (number != null) ? Long.valueOf(number.longValue()) : val;
  }

  public long optLong(String key, long val) {
    Number number = objectToNumber(nameValuePairs.get(key));
    return has(key) && (number != null) ? number.longValue() : val;
  }

  public long getLong(String key) {
    logger.asserT(has(key), "key:{} not present json:{}", key, this);

    // A value that is neither a number nor a string makes `objectToNumber` return null, and
    // `longValue` then throws `NullPointerException`.
    return objectToNumber(nameValuePairs.get(key)).longValue();
  }

  public Integer optInt(String key, Integer val) {
    Number number = objectToNumber(nameValuePairs.get(key));

    // `intValue` narrows without a range check; for example, a stored `Long` 3000000000 reads as
    // -1294967296.
    return has(key) && (number != null) ? Integer.valueOf(number.intValue()) : val;
  }

  public int optInt(String key, int val) {
    Number number = objectToNumber(nameValuePairs.get(key));

    return has(key) && (number != null) ? number.intValue() : val;
  }

  public int getInt(String key) {
    if (!has(key)) throw new RuntimeException("key:" + key + " not present json:" + this);

    return objectToNumber(nameValuePairs.get(key)).intValue();
  }

  public Double optDouble(String key, Double val) {
    Number number = objectToNumber(nameValuePairs.get(key));
    return has(key) && (number != null) ? Double.valueOf(number.doubleValue()) : val;
  }

  public double optDouble(String key, double val) {
    Number number = objectToNumber(nameValuePairs.get(key));
    return has(key) && (number != null) ? number.doubleValue() : val;
  }

  public double getDouble(String key) {
    if (!has(key)) throw new RuntimeException("key:" + key + " not present json:" + this);

    return objectToNumber(nameValuePairs.get(key)).doubleValue();
  }

  public Boolean optBoolean(String key, Boolean val) {
    // A present value that is not a boolean, such as "yes", returns null here even when `val` is
    // non-null. The primitive overload below falls back to `val` instead.
    return has(key) ? objectToBoolean(nameValuePairs.get(key)) : val;
  }

  public boolean optBoolean(String key, boolean val) {
    Boolean bool = has(key) ? objectToBoolean(nameValuePairs.get(key)) : null;
    return bool != null ? bool.booleanValue() : val;
  }

  public boolean getBoolean(String key) {
    if (!has(key)) throw new RuntimeException("key:" + key + " not present json:" + this);

    // A present non-boolean value unboxes null and throws `NullPointerException`.
    return objectToBoolean(nameValuePairs.get(key));
  }

  public Json optJson(String key) {
    if (has(key)) {
      // A present value that is not a `Json` throws; an absent key returns null.
      if (!(opt(key) instanceof Json)) throw new ResponseBugException("key:" + key + " has " +
          "class:" + opt(key).getClass());

      return (Json) opt(key);
    }

    return null;
  }

  public List optList(String key) {
    // Like `optList(String, Class)`, this stores an empty array under a missing key.
    return optNewJsonArray(key);
  }

  public Json optNewJson(String key) {
    Json json = optJson(key);

    // A present key already returned its `Json` above, or threw if it held another type. Only an
    // absent key gets a new stored object.
    if (has(key) == false) {
      json = new Json();
      put(key, json);
    }

    return json;
  }

  public Object opt(String key) {
    return nameValuePairs.get(key);
  }

  public void clear() {
    nameValuePairs.clear();
  }

  private Boolean objectToBoolean(Object val) {
    if (val instanceof Boolean) {
      return (Boolean) val;
    } else if (val instanceof String) {
      String string = (String) val;
      // Matching ignores case, so "TRUE" and "False" convert, while any other text gives null.
      if ("true".equalsIgnoreCase(string)) return Boolean.TRUE;
      if ("false".equalsIgnoreCase(string)) return Boolean.FALSE;
      return null;
    } else {
      return null;
    }
  }

  private String objectToString(Object val) {
    if (val instanceof String) return (String) val;

    if (val != null) return String.valueOf(val);

    return null;
  }

  private Number objectToNumber(Object val) {
    if (val instanceof String) {
      // Only strings that `logger.string.isNumber` accepts are parsed; anything else throws, not
      // returns null.
      if (!logger.string.isNumber((String) val)) {
        throw new ResponseBugException("can not change string to number " + val);
      }

      // Integer strings become a Long; other numeric strings become a Double before narrowing.
      try {
        return Long.parseLong((String) val);
      } catch (NumberFormatException e) {
        // This also catches overflow: "99999999999999999999" is too large for `parseLong` and
        // becomes the `Double` 1.0E20.
        return Double.parseDouble((String) val);
      }
    } else if (val instanceof Number) {
      return (Number) val;
    } else {
      return null;
    }
  }

  public void writeTo(JsonStringWriter out) {
    out.object();

    // Entries are written in insertion order; nested values are handed to `JsonStringWriter.value`
    // as-is.
    for (Iterator i = nameValuePairs.entrySet().iterator(); i.hasNext(); ) {
      Map.Entry entry = (Map.Entry) i.next();
      out.key((String) entry.getKey()).value(entry.getValue());
    }

    out.endObject();
  }

  public String toString() {
    JsonStringWriter out = new JsonStringWriter();
    writeTo(out);
    return out.toString();
  }

  public String toString(int indent) {
    JsonStringWriter out = new JsonStringWriter(indent);
    writeTo(out);
    return out.toString();
  }

  public static String numberToString(Number number) {
    if (number == null) {
      throw new ResponseBugException("Number must be non-null");
    }

    return number.toString();
  }

  public JSONObject toJSONObject() {
    try {
      // Converts by serializing to text and parsing it with `org.json`. A parse failure is
      // rethrown as `ResponseBugException`.
      return new JSONObject(toString());
    } catch (JSONException e) {
      throw new ResponseBugException(e);
    }
  }

  public Json put(String name, Object val) {
    // Only this overload rejects NaN and infinity. The typed numeric overloads call `wrapNPut`
    // directly.
    if (val instanceof Number) checkDouble(((Number) val).doubleValue());

    wrapNPut(name, val);
    return this;
  }

  private void wrapNPut(String name, Object val) {
    if (name == null) {
      throw new ResponseBugException("key must be non-null");
    }

    // A null value deletes the key, so `put(k, null)` is the way to remove through `put`.
    if (val == null) {
      remove(name);
      return;
    }

    nameValuePairs.put(name, val);
  }

  private double checkDouble(double d) {
    if (Double.isInfinite(d) || Double.isNaN(d)) {
      throw new ResponseBugException("Forbidden numeric value: " + d);
    }

    return d;
  }

  private Json(JsonTokenReader reader) {
    Object object = reader.parse();
    if (object instanceof Json) {
      // The parsed object's map is adopted directly. Top-level text that parses to anything other
      // than an object throws.
      nameValuePairs = ((Json) object).nameValuePairs;
    } else if (object == null) {
      throw new ResponseBugException("Object is null");
    } else {
      throw new ResponseBugException("Can not parse to Json from: " + object.getClass() + " data:" + object);
    }
  }

  public Map toMap(Class classType) {
    Map result = new HashMap();
    for (String key : (Set<String>) keySet()) {
      // Each value is stringified and rebuilt as `classType` via `opt(key, classType)`. The result
      // is a `HashMap`, so key order is not kept.
      result.put(key, opt(key, classType));
    }
    return result;
  }

  // ============= APIs needed for Map interface

  public boolean containsKey(Object key) {
    return nameValuePairs.containsKey(key);
  }

  public boolean containsValue(Object value) {
    return nameValuePairs.containsValue(value);
  }

  public Set entrySet() {
    // `entrySet`, `keySet` and `values` are live views of the backing map; removing through them
    // changes this `Json`.
    return nameValuePairs.entrySet();
  }

  public Object get(Object key) {
    return nameValuePairs.get(key);
  }

  public boolean isEmpty() {
    return size() == 0;
  }

  public Set keySet() {
    return nameValuePairs.keySet();
  }

  public void putAll(Map map) {
    // This goes straight to the backing map, so it skips the null-key check, null-removal and
    // numeric check in `wrapNPut`.
    nameValuePairs.putAll(map);
  }

  @Override
  public Object remove(Object key) {
    return nameValuePairs.remove(key);
  }

  public void remove(String key) {
    nameValuePairs.remove(key);
  }

  public int size() {
    return nameValuePairs.size();
  }

  public Collection values() {
    return nameValuePairs.values();
  }

  public Iterator keys() {
    return nameValuePairs.keySet()
        .iterator();
  }

}
