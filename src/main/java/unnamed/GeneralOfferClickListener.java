/*
 * Tap on a general offer row: logs the offer id and connectivity, then opens the offer's url in a
 * browser when the device is online.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * Helper class to implement click action of {@link GeneralOfferViewHolder#itemView}
 */
final class GeneralOfferClickListener extends MuClickListener {

  final GeneralOfferViewHolder holder;
  final OfferAdapter adapter;

  GeneralOfferClickListener(GeneralOfferViewHolder holder, OfferAdapter adapter) {
    this.holder = holder;
    this.adapter = adapter;
  }

  @Override
  public void onMuClick(View v) {
    boolean isInternetActive = OfferAdapter.mu.android.isInternetActive();

    Bundle bundle = new Bundle(2);
    bundle.putInt("pid", holder.offer.getInt("pId"));
    bundle.putBoolean("int_sts", isInternetActive);
    // Logged before the connectivity check, so offline taps are recorded with int_sts false.
    holder.adapter.activity.logAction("item", bundle);

    if (!isInternetActive) {
      OfferAdapter.mu.screen.showToast(R.string.no_internet_connection);
      return;
    }

    String url = holder.offer.getString("url");

    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    // A specific browser package is pinned only when installed; otherwise the system resolves
    // ACTION_VIEW to any matching app.
    if (OfferAdapter.mu.android.isPackagePresent("com.android.chrome"))
      intent.setPackage("com.android.chrome");

    holder.adapter.activity.startActivity(intent);
  }
}
