/*
 * Sends Json messages through a bound Messenger, marshalling each payload to bytes and splitting
 * anything larger than MAX_BYTES into multipart messages. bind stores the messenger and registers
 * the event and response bridges with the buses, and unbind reverses both. sendMessage logs and
 * drops messages while unbound.
 */
package unnamed;

import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import in.zalridor.bi.base.ParcelableJson;
import in.zalridor.mu.ds.Json;

import java.util.List;

public class ServiceBridge implements MessageBridge {

  /**
   * Payloads above this many bytes go through MultipartMessage.split; a payload exactly at the
   * limit is still sent whole.
   */
  static final int MAX_BYTES = (int) (100 * DataUnit.KB.sizeInBytes);
  final MuEnvironment core;
  protected EventSyncBridge eventBridge;
  protected BridgeSubscriptionHandler responseBridge;

  private Messenger messenger;
  private boolean bound;

  protected ServiceBridge(final MuEnvironment core) {
    this.core = core;
    this.eventBridge = new EventSyncBridge(this);
    this.responseBridge = new BridgeSubscriptionHandler(this);
  }

  protected void bind(final Messenger messenger) {

    this.bound = true;
    this.messenger = messenger;
    core.eventBus.registerEventBridge(eventBridge);
    core.asyncBus.registerResponseBridge(responseBridge);
  }


  protected void unbind() {

    this.bound = false;
    this.messenger = null;
    core.eventBus.unRegisterEventBridge();
    core.asyncBus.unRegisterResponseBridge();
  }

  @Override
  public boolean isBound() {
    return bound;
  }

  /**
   * Send failures are logged, not thrown, and a dead receiver counts only as a warning.
   */
  void sendRaw(final Message msg) {

    try {
      messenger.send(msg);
    } catch (DeadObjectException e) {
      core.log.warn("DeadObjectException message:{}",
          MessageType.get(msg.what));
    } catch (RemoteException e) {
      core.log.error("Error while handshake message:{}, data:{} {}",
          MessageType.get(msg.what), core.android.bundleToJson(msg.getData()),
          core.exception.toString(e));
    }
  }

  @Override
  public void sendMessage(int msgType, Json data) {

    if (bound) {
      final MessageType what = MessageType.get(msgType);
      // The enum lookup serves only the assertion and the log lines; msgType itself is what gets
      // sent.
      core.asserT(null != what, "what not present in enum");

      core.log.trace("sendMessage what:{} json:{}", what.task, data);

      ParcelableJson parcelableJson = new ParcelableJson(data);
      byte[] byteData = parcelableJson.marshall();

      if (byteData.length > MAX_BYTES) {
        List<Message> msgList = MultipartMessage.split(msgType, byteData);
        for (Message msg : msgList)
          sendRaw(msg);
      } else {
        Bundle bundle = new Bundle();
        // The single-part form puts the bytes under byteArray, the key BridgeHandler reads.
        Message msg = Message.obtain();
        bundle.putByteArray("byteArray", byteData);
        msg.what = msgType;
        msg.setData(bundle);
        sendRaw(msg);
      }

    } else {
      core.log.warn("Cancelling sendMessage as no Active bridge what:{} json:{}",
          MessageType.get(msgType), data);
    }
  }
}
