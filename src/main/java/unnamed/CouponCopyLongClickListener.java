/*
 * Copies an offer's coupon code to the clipboard on long press, reading the offer from the holder
 * this listener was built with.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

/**
 * Helper class to implement long click action of
 * {@link RechargeOfferViewHolder#itemView}
 */
final class CouponCopyLongClickListener extends MuLongClickListener {

  final RechargeOfferViewHolder holder;
  final OfferAdapter adapter;

  CouponCopyLongClickListener(RechargeOfferViewHolder holder, OfferAdapter adapter) {
    this.holder = holder;
    this.adapter = adapter;
  }

  @Override
  public void onMuLongClick(View v) {
    // The action is logged before the code is checked, so a press on an offer without a code is
    // logged too.
    holder.adapter.activity.logAction("cc_copy");
    String couponCode = holder.offer.optString("code", null);

    // A null or blank code leaves the clipboard untouched and shows the no-code toast instead.
    if (OfferAdapter.mu.string.isNotBlank(couponCode)) {
      OfferAdapter.mu.screen.showToast(R.string.coupon_code_copied);
      ClipboardManager clipboard = (ClipboardManager) holder.adapter.activity.getSystemService(Context.CLIPBOARD_SERVICE);
      ClipData clip = ClipData.newPlainText("couponCode", couponCode);
      clipboard.setPrimaryClip(clip);

    } else {
      OfferAdapter.mu.screen.showToast(R.string.no_code);
    }

  }
}
