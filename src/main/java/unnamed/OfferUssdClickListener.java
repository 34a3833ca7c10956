/*
 * Handles a tap on an offer with a USSD code. It logs "op_offer" and shows a redirect toast. It
 * then dials the offer's "number" through the USSD manager for the given SIM and stores the
 * returned request id on the landing activity.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import in.zalridor.bi.ui.screen.landing.LandingActivity;
import in.zalridor.mu.ds.Json;

public final class OfferUssdClickListener extends MuClickListener {
  final LandingActivity activity;
  final String source, simSerial;
  final Bundle extras;
  final Json offer;

  public OfferUssdClickListener(LandingActivity activity, String source, Bundle extras, Json offer,
      String simSerial) {

    this.activity = activity;
    this.source = source;
    this.extras = extras;
    this.offer = offer;
    this.simSerial = simSerial;
  }

  @Override
  public void onMuClick(View v) {
    activity.logAction(source, "op_offer", extras);

    LandingActivity.checkLaunchState().screen.showToast(R.string.will_be_redirected);

    // A missing "number" key gives null, which is passed to dialUssdCode unchanged.
    String code = offer.optString("number", null);
    LandingActivity.setPostpaidRequestId(activity, LandingActivity.checkLaunchState().ui.ussdManager
        .dialUssdCode(LandingActivity.checkLaunchState(), activity, simSerial, code));
  }

}
