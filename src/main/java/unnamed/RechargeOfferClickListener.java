/*
 * Tap on a recharge offer row: logs the offer's pId as pub_id together with connectivity state,
 * then opens the offer url in a browser only when online.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * Helper class to implement click action of {@link RechargeOfferViewHolder#itemView}
 */
final class RechargeOfferClickListener extends MuClickListener {

  final RechargeOfferViewHolder holder;
  final OfferAdapter adapter;

  RechargeOfferClickListener(RechargeOfferViewHolder holder, OfferAdapter adapter) {
    this.holder = holder;
    this.adapter = adapter;
  }

  @Override
  public void onMuClick(View v) {
    boolean isInternetActive = OfferAdapter.mu.android.isInternetActive();
    Bundle bundle = new Bundle(2);
    bundle.putString("pub_id", holder.offer.getString("pId"));
    bundle.putBoolean("int_sts", isInternetActive);
    // Logged before the connectivity check, so offline taps are recorded as well.
    holder.adapter.activity.logAction("item", bundle);

    if (!isInternetActive) {
      OfferAdapter.mu.screen.showToast(R.string.no_internet_connection);
      return;
    }

    String url = holder.offer.getString("url");

    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    // The named browser package is used only if installed; otherwise any ACTION_VIEW handler may
    // open the url.
    if (OfferAdapter.mu.android.isPackagePresent("com.android.chrome"))
      intent.setPackage("com.android.chrome");

    holder.adapter.activity.startActivity(intent);
  }
}
