// Host stand-in (stubs/host): the start. Runs the app on this machine as a phone runs it: the
// replacement server (stubs/in/zalridor/bi/stub/server) on a free loopback port, with the app's
// settings pointed at it, then the app's UI process (UiProcess), which starts the background one.
// Usage (from the repository root, through stubs/host/start): Start [COMMAND; COMMAND ...]; with no
// arguments the commands come from standard input. The phone's storage stays in target/phone
// between runs, and the server what it registered (target/phone/server.json); remove that folder
// for a new phone. The server's data folder is the setting bi.server.data, by default its own.
package in.zalridor.bi.stub.host;

import in.zalridor.bi.stub.server.BeamServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public final class Start {

  private Start() {}

  public static void main(String[] args) throws Exception {
    File phone = new File(System.getProperty("bi.host.phone", "target/phone"));
    phone.mkdirs();
    BeamServer server = new BeamServer(0, new File(System.getProperty("bi.server.data", BeamServer.DATA_DIR)),
        new File(phone, "server.json"));
    server.start();
    System.setProperty("bi.server", server.getAddress());
    System.setProperty("bi.server.publicKey", server.getPublicKey());
    // The app's log (and the host's errors) go to target/phone/ui.log; the screens to standard output.
    System.setProperty("robolectric.logging", "stderr");
    System.setErr(new PrintStream(new FileOutputStream(new File(phone, "ui.log")), true));
    if (args.length > 0) System.setProperty("bi.host.commands", String.join(" ", args));
    System.out.println("(the app's server: " + server.getAddress() + "; logs in " + phone + ")");

    Result result = new JUnitCore().run(UiProcess.class);
    for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
    server.stop();
    System.exit(result.wasSuccessful() ? 0 : 1);
  }
}
