/*
 * Writer that collects all output in memory.
 */
package unnamed;

import java.io.Serializable;
import java.io.Writer;

final class StringBuilderWriter extends Writer implements Serializable {

  private static final long serialVersionUID = 1;

  private final StringBuilder buffer;

  public StringBuilderWriter() {
    buffer = new StringBuilder();
  }

  @Override
  public Writer append(char c) {
    buffer.append(c);
    return this;
  }

  @Override
  public Writer append(CharSequence csq) {
    buffer.append(csq);
    return this;
  }

  @Override
  public Writer append(CharSequence csq, int start, int end) {
    buffer.append(csq, start, end);
    return this;
  }

  /**
   * Close and flush do nothing, so writes made after close still land in the buffer.
   */
  @Override
  public void close() {
  }

  @Override
  public void flush() {
  }

  @Override
  public void write(String str) {
    // A null string is ignored here, while append(null) adds the text "null" through
    // StringBuilder.
    if (str != null) {
      buffer.append(str);
    }
  }

  @Override
  public void write(char[] cbuf, int off, int len) {
    if (cbuf != null) {
      buffer.append(cbuf, off, len);
    }
  }

  @Override
  public String toString() {
    return buffer.toString();
  }
}
