// Host stand-in (stubs/host), part of the start: loads code as a phone's DexClassLoader does, from
// the file the app names, for the code that the app's server hands out. This host runs no dex: the
// file is a jar of JVM classes (stubs/in/zalridor/bi/stub/server/MasterData), loaded with the
// app's class loader as parent.
package in.zalridor.bi.stub.host;

import dalvik.system.BaseDexClassLoader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(BaseDexClassLoader.class)
public class ShadowDexClassLoader {

  @RealObject private BaseDexClassLoader realLoader;
  private String dexPath;
  private URLClassLoader code;

  @Implementation
  protected void __constructor__(String dexPath, File optimizedDirectory, String librarySearchPath, ClassLoader parent) {
    this.dexPath = dexPath;
  }

  @Implementation
  protected Class<?> findClass(String name) throws ClassNotFoundException {
    if (code == null) {
      try {
        code = new URLClassLoader(new URL[] {new File(dexPath).toURI().toURL()}, realLoader.getParent());
      } catch (MalformedURLException e) {
        throw new ClassNotFoundException(name, e);
      }
    }
    return code.loadClass(name);
  }
}
