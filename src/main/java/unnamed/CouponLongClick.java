/*
 * Long-press handler for a recharge offer row that copies the offer's coupon code to the system
 * clipboard. It always logs "cc_copy" first. It then shows a toast confirming the copy or, when
 * the code is absent or blank, a toast saying the code is invalid.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import in.zalridor.bi.ui.base.BaseActivity;
import in.zalridor.mu.ds.Json;

final class CouponLongClick extends MuLongClickListener {

final OfferCategoryHolder holder;
final Json offer;

    CouponLongClick (OfferCategoryHolder holder, Json offer) {
        this.holder = holder;
        this.offer = offer;
    }

    @Override
    public void onMuLongClick(View view) {

        holder.adapter.owner.logAction("cc_copy");
        // The null default means a missing "code" key goes to the invalid-code branch, the same as
        // a blank one.
        String couponCode = offer.optString("code", null);

        if (OfferCatAdapter.log.string.isNotBlank(couponCode)) {

            OfferCatAdapter.log.screen.showToast(R.string.coupon_code_copied);
            BaseActivity activity = (BaseActivity) holder.adapter.owner.getActivity();
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("couponCode", couponCode);
            clipboard.setPrimaryClip(clip);

        } else {

            OfferCatAdapter.log.screen.showToast(R.string.invalid_coupon_code);
        }
    }
}
