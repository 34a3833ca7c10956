// Host stand-in (stubs/host), part of the start: joins the app's two processes, each a JVM of its
// own under Robolectric, over a loopback socket. What Binder carries between them crosses as
// parcels: Messages (what, args, their data Bundle marshalled, and a number for the replyTo
// Messenger, which the other side stands in for), the intents for the other process's services and
// the broadcasts that both processes hear, and the permissions that the user grants.
package in.zalridor.bi.stub.host;

import android.content.Intent;
import android.os.Message;
import android.os.Parcel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

final class Relay {

  /** A Message for the other side: to its bound service (target 0) or to a Messenger it handed over. */
  static final char MESSAGE = 'M';
  /** An Intent for a service of the other process. */
  static final char START_SERVICE = 'S';
  /** A broadcast Intent sent in one process, heard in the other. */
  static final char BROADCAST = 'B';
  /** Permissions granted to the app (names, comma-separated, in the data). */
  static final char GRANT = 'P';
  /** A USSD reply the network sends, shown by the phone app as a dialog (the text in the data). */
  static final char USSD_REPLY = 'U';
  /** A notification the background process posted (its id the target, its texts in the data; none: gone). */
  static final char NOTIFICATION = 'N';
  /** The user taps the notification whose id is the target. */
  static final char TAP_NOTIFICATION = 'T';
  /** An activity the background process started: it opens in the UI process. */
  static final char START_ACTIVITY = 'A';
  /** The user turned the app's accessibility service on (see AccessibilitySettings). */
  static final char ACCESSIBILITY_ON = 'E';
  /** The phone shuts the process down. */
  static final char QUIT = 'Q';
  /** The other side's looper has run the Messages it was sent (how many, in arg1). */
  static final char TAKEN = 'K';

  static final class Frame {
    char kind;
    int target, what, arg1, arg2, replyTo;
    byte[] data;
  }

  private final DataOutputStream out;
  private final ConcurrentLinkedQueue<Frame> inbox = new ConcurrentLinkedQueue<>();
  private volatile long lastTraffic = System.nanoTime();
  /** Messages sent that the other side has not yet run: Binder would have handed them over at once. */
  private final AtomicInteger inFlight = new AtomicInteger();

  Relay(Socket socket) throws IOException {
    socket.setTcpNoDelay(true);
    out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
    Thread reader = new Thread(() -> {
      try {
        while (true) {
          Frame frame = new Frame();
          frame.kind = in.readChar();
          frame.target = in.readInt();
          frame.what = in.readInt();
          frame.arg1 = in.readInt();
          frame.arg2 = in.readInt();
          frame.replyTo = in.readInt();
          int length = in.readInt();
          if (length >= 0) {
            frame.data = new byte[length];
            in.readFully(frame.data);
          }
          if (frame.kind == TAKEN) inFlight.addAndGet(-frame.arg1);
          else inbox.add(frame);
          lastTraffic = System.nanoTime();
        }
      } catch (IOException e) {
        Frame quit = new Frame();
        quit.kind = QUIT;
        inbox.add(quit);
      }
    }, "relay");
    reader.setDaemon(true);
    reader.start();
  }

  Frame poll() {
    return inbox.poll();
  }

  /** Nanoseconds (real time) since a frame last crossed in either direction. */
  long quietFor() {
    return System.nanoTime() - lastTraffic;
  }

  boolean inFlight() {
    return inFlight.get() > 0;
  }

  synchronized void send(char kind, int target, int what, int arg1, int arg2, int replyTo, byte[] data) {
    if (kind == MESSAGE) inFlight.incrementAndGet();
    try {
      out.writeChar(kind);
      out.writeInt(target);
      out.writeInt(what);
      out.writeInt(arg1);
      out.writeInt(arg2);
      out.writeInt(replyTo);
      out.writeInt(data == null ? -1 : data.length);
      if (data != null) out.write(data);
      out.flush();
      lastTraffic = System.nanoTime();
    } catch (IOException e) {
      // The other process is gone; what it was sent is lost, as it would be on a phone.
    }
  }

  void sendMessage(int target, Message msg, int replyTo) {
    byte[] data = null;
    if (msg.peekData() != null) {
      Parcel parcel = Parcel.obtain();
      msg.getData().writeToParcel(parcel, 0);
      data = parcel.marshall();
      parcel.recycle();
    }
    send(MESSAGE, target, msg.what, msg.arg1, msg.arg2, replyTo, data);
  }

  static Message message(Frame frame) {
    Message msg = Message.obtain();
    msg.what = frame.what;
    msg.arg1 = frame.arg1;
    msg.arg2 = frame.arg2;
    if (frame.data != null) {
      Parcel parcel = unmarshall(frame.data);
      msg.setData(parcel.readBundle(Relay.class.getClassLoader()));
      parcel.recycle();
    }
    return msg;
  }

  void sendIntent(char kind, Intent intent) {
    Parcel parcel = Parcel.obtain();
    intent.writeToParcel(parcel, 0);
    send(kind, 0, 0, 0, 0, 0, parcel.marshall());
    parcel.recycle();
  }

  static Intent intent(Frame frame) {
    Parcel parcel = unmarshall(frame.data);
    Intent intent = Intent.CREATOR.createFromParcel(parcel);
    parcel.recycle();
    intent.setExtrasClassLoader(Relay.class.getClassLoader());
    return intent;
  }

  private static Parcel unmarshall(byte[] data) {
    Parcel parcel = Parcel.obtain();
    parcel.unmarshall(data, 0, data.length);
    parcel.setDataPosition(0);
    return parcel;
  }
}
