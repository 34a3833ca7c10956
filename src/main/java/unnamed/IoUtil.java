package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helper of the environment ({@code env.io}). toString throws read failures as MuException;
 * the streams given are read to their end but not closed.
 */
public final class IoUtil extends HelperBase {

  private static IoUtil instance;

  public static IoUtil getDefault(MuEnvironment env) {
    if (instance == null) instance = new IoUtil(env);
    return instance;
  }

  private IoUtil(MuEnvironment env) {
    super(env);
  }

  /**
   * Closes a stream, cursor or other closeable, ignoring null and any failure.
   */
  public void closeQuietly(Closeable closeable) {
    if (closeable == null) return;
    try {
      closeable.close();
    } catch (IOException | RuntimeException e) {
      __.log.trace("closeQuietly ignored: {}", e.toString());
    }
  }

  /**
   * A read failure stays an IOException, so that a network read tells a timeout from a bug.
   */
  public byte[] toByteArray(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    int read;
    while ((read = in.read(buffer)) != -1) {
      out.write(buffer, 0, read);
    }
    return out.toByteArray();
  }

  /**
   * The stream's content as UTF-8 text.
   */
  public String toString(InputStream in) {
    try {
      return new String(toByteArray(in), "UTF-8");
    } catch (IOException e) {
      throw new MuException(e);
    }
  }

  /**
   * Deletes a file, or a folder with everything in it. Returns false when something could not be
   * deleted.
   */
  public boolean deleteRecursive(File file) {
    if (file == null || !file.exists()) return true;
    boolean deleted = true;
    File[] children = file.isDirectory() ? file.listFiles() : null;
    if (children != null) {
      for (File child : children) {
        deleted &= deleteRecursive(child);
      }
    }
    return file.delete() && deleted;
  }
}
