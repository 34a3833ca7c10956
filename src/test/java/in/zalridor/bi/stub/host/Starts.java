package in.zalridor.bi.stub.host;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runs the start as a user would, on a phone folder of the test's, and cuts what it printed. */
final class Starts {

  private Starts() {}

  /** Runs the start on the phone with the commands (and settings, "-Dname=value") and returns what it printed. */
  static String start(File phone, String commands, String... settings) throws Exception {
    List<String> command = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path"), "-Drobolectric.usePreinstrumentedJars=false",
        "-Dbi.host.phone=" + phone));
    command.addAll(Arrays.asList(settings));
    command.addAll(Arrays.asList(Start.class.getName(), commands));
    Process start = new ProcessBuilder(command).redirectErrorStream(true).start();
    String out = new String(start.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    start.waitFor();
    return out;
  }

  /** What was printed after the command ("" for the start), up to the next command. */
  static String after(String out, String command) {
    int at = command.isEmpty() ? 0 : out.indexOf("\n> " + command + "\n");
    assertTrue("no " + command + " in:\n" + out, at >= 0);
    int end = out.indexOf("\n> ", at + 1);
    return out.substring(at, end < 0 ? out.length() : end);
  }

  /** The screen shown after the command, or null if it did not change. */
  static String screenAfter(String out, String command) {
    String shown = after(out, command);
    int screen = shown.indexOf("\n== ");
    return screen < 0 ? null : shown.substring(screen + 4, shown.indexOf(" ==", screen + 4));
  }
}
