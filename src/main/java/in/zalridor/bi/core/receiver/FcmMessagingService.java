/*
 * Receives Firebase Cloud Messaging callbacks and hands work elsewhere. A received message's data
 * map is copied into intent extras and passed to FcmProcessingService through a wakeful start.
 * When the server reports deleted messages, an offline MASTER_SYNC request is queued instead.
 */
package in.zalridor.bi.core.receiver;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import in.zalridor.mu.ds.Json;

import java.util.Map;

import unnamed.MuEnvironment;
import unnamed.ResponseCode;

/**
 * Handles FCM push messages
 */

public class FcmMessagingService extends FirebaseMessagingService {

  private static final MuEnvironment helper = MuEnvironment.get("FcmMessagingService");

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    super.onMessageReceived(remoteMessage);

    helper.log.trace("Fcm message received");
    if (remoteMessage.getNotification() != null) {
      helper.dataBug("GOT_NOTIFICATION_MESSAGE_FCM", "GOT_NOTIFICATION_MESSAGE_FCM");
    }

    // Every data value is copied as a String. A notification-only message is still forwarded, with
    // empty extras, which the processing service then rejects.
    Map<String, String> data = remoteMessage.getData();
    Bundle bundle = new Bundle();
    for (Map.Entry<String, String> entry : data.entrySet()) {
      bundle.putString(entry.getKey(), entry.getValue());
    }

    ComponentName comp = new ComponentName(
            helper.app.getContext().getPackageName(), FcmProcessingService.class.getName());
    Intent fcmIntent = new Intent();
    fcmIntent.putExtras(bundle);
    fcmIntent.setComponent(comp);

    // The wakeful start holds a wake lock while FcmProcessingService is started.
    WakefulBroadcastReceiver.startWakefulService(helper.app.getContext(), fcmIntent);

  }

  /**
   * Pending messages were dropped before delivery, so a full sync is queued rather than trying to
   * recover individual messages.
   */
  @Override
  public void onDeletedMessages() {
    super.onDeletedMessages();
    helper.log.trace("onDeleteMessages");

    //masterSync
    helper.beam.sendOfflineRequest("MASTER_SYNC", new Json());
  }

  private void onResponse(int resId, ResponseCode code, Json res) {
    helper.log.info("onResponse resId:{}, code:{}, res:{}", resId, code, res);
  }

}
