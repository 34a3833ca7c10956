package unnamed;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helper of the environment ({@code env.file}).
 */
public final class FileUtil extends HelperBase {

  private static FileUtil instance;

  public static FileUtil getDefault(MuEnvironment env) {
    if (instance == null) instance = new FileUtil(env);
    return instance;
  }

  private FileUtil(MuEnvironment env) {
    super(env);
  }

  /**
   * Closes a stream, writer or other closeable, ignoring null and any failure.
   */
  public void closeQuietly(Closeable closeable) {
    __.io.closeQuietly(closeable);
  }

  /**
   * The whole file as UTF-8 text; a missing or unreadable file throws MuException.
   */
  public String fileContentToString(String path) {
    InputStream in = null;
    try {
      in = new FileInputStream(path);
      return __.io.toString(in);
    } catch (IOException e) {
      throw new MuException(e);
    } finally {
      closeQuietly(in);
    }
  }
}
