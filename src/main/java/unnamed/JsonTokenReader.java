package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

/**
 * Reads JSON text into Json, JsonArray, String, Number (Integer, Long or Double), Boolean or
 * Json.NULL. Malformed text throws ResponseBugException.
 */
public class JsonTokenReader {

  private final String in;
  private int pos;

  public JsonTokenReader(String in) {
    if (in == null) throw new ResponseBugException("Can not parse null");

    // A leading byte order mark is skipped.
    if (in.startsWith("\ufeff")) in = in.substring(1);
    this.in = in;
  }

  /**
   * Reads the next value.
   */
  public Object parse() {
    int c = nextClean();
    switch (c) {
      case -1:
        throw syntaxError("End of input");
      case '{':
        return readObject();
      case '[':
        return readArray();
      case '\'':
      case '"':
        return nextString((char) c);
      default:
        pos--;
        return readLiteral();
    }
  }

  private int nextClean() {
    while (pos < in.length()) {
      char c = in.charAt(pos++);
      if (c != ' ' && c != '\t' && c != '\n' && c != '\r') return c;
    }
    return -1;
  }

  private String nextString(char quote) {
    StringBuilder builder = null;
    int start = pos;

    while (pos < in.length()) {
      char c = in.charAt(pos++);
      if (c == quote) {
        if (builder == null) return in.substring(start, pos - 1);
        builder.append(in, start, pos - 1);
        return builder.toString();
      }

      if (c == '\\') {
        if (pos == in.length()) throw syntaxError("Unterminated escape sequence");
        if (builder == null) builder = new StringBuilder();
        builder.append(in, start, pos - 1);
        builder.append(readEscapeCharacter());
        start = pos;
      }
    }

    throw syntaxError("Unterminated string");
  }

  private char readEscapeCharacter() {
    char escaped = in.charAt(pos++);
    switch (escaped) {
      case 'u':
        if (pos + 4 > in.length()) throw syntaxError("Unterminated escape sequence");
        String hex = in.substring(pos, pos + 4);
        pos += 4;
        try {
          return (char) Integer.parseInt(hex, 16);
        } catch (NumberFormatException e) {
          throw syntaxError("Invalid escape sequence: " + hex);
        }
      case 't':
        return '\t';
      case 'b':
        return '\b';
      case 'n':
        return '\n';
      case 'r':
        return '\r';
      case 'f':
        return '\f';
      default:
        return escaped;
    }
  }

  /**
   * Reads null, true, false, a number, or else an unquoted string.
   */
  private Object readLiteral() {
    int start = pos;
    while (pos < in.length() && "{}[]:,\"' \t\f\r\n".indexOf(in.charAt(pos)) == -1) pos++;
    String literal = in.substring(start, pos);

    if (literal.length() == 0) throw syntaxError("Expected literal value");
    if ("null".equalsIgnoreCase(literal)) return Json.NULL;
    if ("true".equalsIgnoreCase(literal)) return Boolean.TRUE;
    if ("false".equalsIgnoreCase(literal)) return Boolean.FALSE;

    char first = literal.charAt(0);
    if ((first >= '0' && first <= '9') || first == '-') {
      try {
        if (literal.indexOf('.') == -1 && literal.indexOf('e') == -1 && literal.indexOf('E') == -1) {
          long longValue = Long.parseLong(literal);
          if (longValue <= Integer.MAX_VALUE && longValue >= Integer.MIN_VALUE) {
            return (int) longValue;
          }
          return longValue;
        }
        return Double.valueOf(literal);
      } catch (NumberFormatException ignored) {
        // not a number: read as an unquoted string
      }
    }

    return literal;
  }

  private Json readObject() {
    Json result = new Json();

    int first = nextClean();
    if (first == '}') return result;
    if (first != -1) pos--;

    while (true) {
      Object name = parse();
      if (!(name instanceof String)) throw syntaxError("Names must be strings, but got " + name);
      if (nextClean() != ':') throw syntaxError("Expected ':' after " + name);

      result.put((String) name, parse());

      int c = nextClean();
      if (c == '}') return result;
      if (c != ',') throw syntaxError("Unterminated object");
    }
  }

  private JsonArray readArray() {
    JsonArray result = new JsonArray();

    int first = nextClean();
    if (first == ']') return result;
    if (first != -1) pos--;

    while (true) {
      result.add(parse());

      int c = nextClean();
      if (c == ']') return result;
      if (c != ',') throw syntaxError("Unterminated array");
    }
  }

  private ResponseBugException syntaxError(String message) {
    return new ResponseBugException(message + " at character " + pos + " of " + in);
  }
}
