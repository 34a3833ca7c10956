/*
 * Holds JSON array data as a `List` of values in insertion order, backed by a plain list. Text is
 * parsed with `JsonTokenReader` and written with `JsonStringWriter`. `opt` gives bounds-tolerant
 * reads with a default, while `get` rejects null elements. `toSerializableArray` rebuilds string
 * elements as objects of a given class.
 */
package in.zalridor.mu.ds;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.JsonStringWriter;
import unnamed.JsonTokenReader;
import unnamed.MuEnvironment;
import unnamed.ReflectUtils;
import unnamed.ResponseBugException;
import unnamed.SerialStringable;

public class JsonArray implements List {

  private static final MuEnvironment logger = MuEnvironment.get("JsonArray");

  /**
   * This is normally a new `ArrayList`. It can also be a list adopted from a parsed array, or a
   * `subList` view of another array.
   */
  private final List values;

  public JsonArray() {
    values = new ArrayList();
  }

  public JsonArray(JSONArray jsonArray) {
    this(jsonArray.toString());
  }

  public JsonArray(Object[] objArray) {
    this();

    // Elements are added as given; nested Java arrays or collections are not converted.
    for (Object obj : objArray) add(obj);
  }

  public JsonArray(Collection coll) {
    this();
    for (Object obj : coll) add(obj);
  }

  private JsonArray(List values) {
    // The list is wrapped without copying. `subList` passes an `ArrayList` sublist view here, so
    // changes write through to the parent array.
    this.values = values;
  }

  public JsonArray(String str) {
    this(new JsonTokenReader(str));
  }

  private JsonArray(JsonTokenReader reader) {
    Object object = reader.parse();

    if (object instanceof JsonArray) {
      this.values = ((JsonArray) object).values;
    } else {
      throw new ResponseBugException("Can not parse to JsonArray from:" + object.getClass());
    }
  }

  public Object opt(int index, Object defaultValue) {
    // An out-of-range index, including a negative one, returns `defaultValue` without throwing.
    if (index < 0 || index >= values.size()) return defaultValue;

    return logger.object.notNull(values.get(index), defaultValue);
  }

  public JsonArray toSerializableArray(Class classType) {
    JsonArray result = new JsonArray();

    for (Object obj : values) {
      // A new instance is built for each element. Each element is cast to `String`, so a numeric
      // element throws `ClassCastException`.
      SerialStringable object = (SerialStringable) ReflectUtils.getNewInstanceOrThrow(classType);

      if (object == null) {
        throw new ResponseBugException("Default constructor missing in " + classType);
      }

      object.fromSerialString((String) obj);
      result.add(object);
    }
    return result;
  }

  public String toString() {
    try {
      JsonStringWriter out = new JsonStringWriter();
      writeTo(out);
      return out.toString();
    } catch (Exception e) {
      return null;
    }
  }

  public void writeTo(JsonStringWriter out) {
    out.array();
    for (Object value : values) {
      out.value(value);
    }
    out.endArray();
  }

  public JSONArray toJSONArray() {
    try {
      return new JSONArray(toString());
    } catch (JSONException e) {
      throw new ResponseBugException(e);
    }
  }

  public boolean add(Object object) {
    return values.add(object);
  }

  public void add(int index, Object element) {
    values.add(index, element);
  }

  public boolean addAll(Collection collection) {
    // A null collection returns false and leaves the array unchanged; `addAll(int, …)`,
    // `containsAll`, `removeAll` and `retainAll` treat null the same way.
    return collection != null && values.addAll(collection);
  }

  public boolean addAll(Object[] objArray) {
    if (objArray == null) return false;

    boolean result = false;
    for (Object obj : objArray) {
      // `result` becomes true once any element is added; with an `ArrayList` backing this means
      // true for any non-empty input.
      if (add(obj) || result) result = true;
    }

    return result;
  }

  public boolean addAll(int index, Collection collection) {
    return collection != null && values.addAll(index, collection);
  }

  public Object set(int index, Object element) {
    return values.set(index, element);
  }

  @Override
  public void clear() {
    values.clear();
  }

  public boolean contains(Object object) {
    return values.contains(object);
  }

  public boolean containsAll(Collection collection) {
    return collection != null && values.containsAll(collection);
  }

  public Object get(int index) {
    // An index out of range throws `IndexOutOfBoundsException` from the backing list before the
    // null check runs.
    Object result = values.get(index);

    if (result == null) throw new ResponseBugException("For nullable values use opt");

    return result;
  }

  public int indexOf(Object object) {
    return values.indexOf(object);
  }

  public boolean isEmpty() {
    return values.isEmpty();
  }

  public Iterator iterator() {
    return values.iterator();
  }

  public int lastIndexOf(Object object) {
    return values.lastIndexOf(object);
  }

  public ListIterator listIterator() {
    return values.listIterator();
  }

  public ListIterator listIterator(int index) {
    return values.listIterator(index);
  }

  public Object remove(int index) {
    return values.remove(index);
  }

  public boolean remove(Object object) {
    return values.remove(object);
  }

  public boolean removeAll(Collection collection) {
    return collection != null && values.removeAll(collection);
  }

  public boolean retainAll(Collection collection) {
    return collection != null && values.retainAll(collection);
  }

  public int size() {
    return values.size();
  }

  public JsonArray subList(int fromIndex, int toIndex) {
    return new JsonArray(values.subList(fromIndex, toIndex));
  }

  public Object[] toArray() {
    return values.toArray();
  }

  public Object[] toArray(Object[] array) {
    return values.toArray(array);
  }

  public boolean equals(Object o) {
    // Two arrays are equal when their elements are equal in order; a plain `List` with the same
    // elements is never equal to a `JsonArray`.
    return o instanceof JsonArray && ((JsonArray) o).values.equals(values);
  }

  public int hashCode() {
    return values.hashCode();
  }
}
