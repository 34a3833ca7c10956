package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

/**
 * Writes JSON text through object()/key()/value()/endObject() and array()/endArray() calls.
 * With an indent, each value goes on its own line, indented by that many spaces per level.
 */
public class JsonStringWriter {

  private static final int EMPTY_ARRAY = 1;
  private static final int NONEMPTY_ARRAY = 2;
  private static final int EMPTY_OBJECT = 3;
  private static final int DANGLING_KEY = 4;
  private static final int NONEMPTY_OBJECT = 5;

  private final StringBuilder out = new StringBuilder();
  private final List<Integer> stack = new ArrayList<Integer>();
  private final String indent;

  public JsonStringWriter() {
    indent = null;
  }

  public JsonStringWriter(int indentSpaces) {
    char[] spaces = new char[indentSpaces];
    Arrays.fill(spaces, ' ');
    indent = new String(spaces);
  }

  public JsonStringWriter array() {
    return open(EMPTY_ARRAY, "[");
  }

  public JsonStringWriter endArray() {
    return close(EMPTY_ARRAY, NONEMPTY_ARRAY, "]");
  }

  public JsonStringWriter object() {
    return open(EMPTY_OBJECT, "{");
  }

  public JsonStringWriter endObject() {
    return close(EMPTY_OBJECT, NONEMPTY_OBJECT, "}");
  }

  public JsonStringWriter key(String name) {
    if (name == null) throw new ResponseBugException("Names must be non-null");

    int context = peek();
    if (context == NONEMPTY_OBJECT) {
      out.append(',');
    } else if (context != EMPTY_OBJECT) {
      throw new ResponseBugException("Nesting problem");
    }
    newline();
    replaceTop(DANGLING_KEY);
    string(name);
    return this;
  }

  public JsonStringWriter value(Object value) {
    // Nested objects and arrays open through object()/array(), which place the separator.
    if (value instanceof Json) {
      ((Json) value).writeTo(this);
      return this;
    } else if (value instanceof JsonArray) {
      ((JsonArray) value).writeTo(this);
      return this;
    }

    beforeValue();

    if (value == null || value == Json.NULL) {
      out.append("null");
    } else if (value instanceof Boolean) {
      out.append(value);
    } else if (value instanceof Number) {
      out.append(Json.numberToString((Number) value));
    } else if (value instanceof SerialStringable) {
      string(((SerialStringable) value).toSerialString());
    } else if (value instanceof Enum) {
      string(((Enum) value).name());
    } else {
      string(value.toString());
    }

    return this;
  }

  private JsonStringWriter open(int empty, String openBracket) {
    if (!stack.isEmpty()) beforeValue();
    stack.add(empty);
    out.append(openBracket);
    return this;
  }

  private JsonStringWriter close(int empty, int nonempty, String closeBracket) {
    int context = peek();
    if (context != nonempty && context != empty) {
      throw new ResponseBugException("Nesting problem");
    }

    stack.remove(stack.size() - 1);
    if (context == nonempty) newline();
    out.append(closeBracket);
    return this;
  }

  private int peek() {
    if (stack.isEmpty()) throw new ResponseBugException("Nesting problem");
    return stack.get(stack.size() - 1);
  }

  private void replaceTop(int topOfStack) {
    stack.set(stack.size() - 1, topOfStack);
  }

  private void beforeValue() {
    if (stack.isEmpty()) return;

    int context = peek();
    if (context == EMPTY_ARRAY) {
      replaceTop(NONEMPTY_ARRAY);
      newline();
    } else if (context == NONEMPTY_ARRAY) {
      out.append(',');
      newline();
    } else if (context == DANGLING_KEY) {
      out.append(indent == null ? ":" : ": ");
      replaceTop(NONEMPTY_OBJECT);
    } else {
      throw new ResponseBugException("Nesting problem");
    }
  }

  private void newline() {
    if (indent == null) return;

    out.append('\n');
    for (int i = 0; i < stack.size(); i++) out.append(indent);
  }

  private void string(String value) {
    out.append('"');
    for (int i = 0, length = value.length(); i < length; i++) {
      char c = value.charAt(i);

      switch (c) {
        case '"':
        case '\\':
          out.append('\\').append(c);
          break;
        case '\t':
          out.append("\\t");
          break;
        case '\b':
          out.append("\\b");
          break;
        case '\n':
          out.append("\\n");
          break;
        case '\r':
          out.append("\\r");
          break;
        case '\f':
          out.append("\\f");
          break;
        default:
          if (c <= 0x1F) {
            out.append(String.format("\\u%04x", (int) c));
          } else {
            out.append(c);
          }
          break;
      }
    }
    out.append('"');
  }

  @Override
  public String toString() {
    return out.length() == 0 ? null : out.toString();
  }
}
