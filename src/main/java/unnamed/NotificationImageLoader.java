/*
 * Downloads a notification's images in the background, then on the main thread passes them, with
 * the title, headline, URL, param and intent from the same Json, to
 * NotificationCenter.showNayaNotification. The Pair carries the big picture first and the large
 * icon second. showNotification substitutes a default drawable when the icon could not be loaded.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Pair;

import in.zalridor.mu.ds.Json;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

final class NotificationImageLoader extends AsyncTask<Void, Integer, Pair<Bitmap, Bitmap>> {

  final NotificationCenter owner;
  private Json json;

  NotificationImageLoader(NotificationCenter owner, Json json) {
    this.owner = owner;
    this.json = json;
  }

  @Override
  protected Pair<Bitmap, Bitmap> doInBackground(Void... voids) {

    Bitmap largeIcon = null;
    Bitmap bigImage = null;
    try {
      // imageUrl is read with getString, while bigImageUrl is optional and is skipped when blank.
      String imageUrl = json.getString("imageUrl");
      String bigImageUrl = json.optString("bigImageUrl", null);
      if (!NotificationCenter.core.string.isBlank(bigImageUrl)) {
        // The big image is fetched before the icon, and both share one catch. An IOException here
        // leaves both null. A failure on the icon keeps an already decoded big image.
        try (InputStream in = (InputStream) new URL(bigImageUrl).getContent()) {
          bigImage = BitmapFactory.decodeStream(in);
        }
      }
      try (InputStream in = (InputStream) new URL(imageUrl).getContent()) {
        largeIcon = BitmapFactory.decodeStream(in);
      }

    } catch (IOException e) {
      e.printStackTrace();
    }
    // Either side of the pair may be null.
    return Pair.create(bigImage, largeIcon);
  }

  @Override
  protected void onPostExecute(Pair<Bitmap, Bitmap> bitmapPair) {

    showNotification(bitmapPair);
  }

  protected void showNotification(Pair<Bitmap, Bitmap> bitmapPair) {

    super.onPostExecute(bitmapPair);
    NotificationCenter.core.log.trace("came for naya notification after bitMap loading");
    String title = json.getString("title");
    String message = json.getString("headline");
    String imageUrl = json.getString("imageUrl");
    Json param = json.optNewJson("param");
    Intent intent = (Intent) json.opt("intent");
    Bitmap bigImage = null;
    if (bitmapPair != null && bitmapPair.first != null) {
      bigImage = bitmapPair.first;
    }

    Bitmap largeIcon = null;
    // A null pair or a missing icon falls back to notification_default_image, so
    // showNayaNotification always receives a large icon; the big image may still be null.
    if (bitmapPair == null || bitmapPair.second == null) {
      largeIcon = NotificationCenter.core.screen.drawableToBitmap(R.drawable.notification_default_image);
    } else {
      largeIcon = bitmapPair.second;
    }
    owner.showNayaNotification(intent, message, title, imageUrl, param, bigImage, largeIcon);
  }
}
