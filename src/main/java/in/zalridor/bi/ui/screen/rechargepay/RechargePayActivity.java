/*
 * Sets up the payment-choice pager for a recharge. On create it takes the operator code from the
 * plan parcel, or from the intent when there is no parcel, and shows the number and operator in
 * the toolbar subtitle. It then sends an async request for partner app lists. When that request
 * succeeds, the UPI and wallet entries become package-name lists, and each non-empty list becomes
 * one options fragment, with UPI shown only when a remote config flag allows it. Failed responses
 * and responses to other requests go to the superclass.
 */
package in.zalridor.bi.ui.screen.rechargepay;

import android.os.Bundle;
import android.widget.TextView;

import in.zalridor.bi.R;
import in.zalridor.bi.base.ParcelableJson;
import in.zalridor.bi.ui.base.BasePagerActivity;
import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.ArrayList;
import java.util.List;

import unnamed.PhoneContact;
import unnamed.Operator;
import unnamed.RechargePayOptionsFragment;
import unnamed.MuEnvironment;
import unnamed.ResponseCode;

public class RechargePayActivity extends BasePagerActivity {

  /**
   * Most of these keys have the same string values as the matching keys in
   * RechargePlanDetailsActivity, so a bundle built there is read here under the same names.
   */
  public static final String NUMBER = "number";
  public static final String PLAN_PARCEL = "planParcel";
  public static final String OP_CODE = "opCode";
  public static final String AMOUNT_RUPEE = "amountRupee";
  public static final String SIM_SERIAL = "simSerial";
  public static final String CR_CODE = "crCode";
  public static final String SOURCE = "source";
  public static final String PAST_RECHARGE = "pastRecharge";
  public static final String QUICK_RECHARGE = "quickRecharge";

  private static final MuEnvironment logger = MuEnvironment.get("RechargePayActivity");

  /**
   * Holds the async id returned at create time; onMuResponse builds the pages only when a
   * successful response carries this id.
   */
  private int genericClientReqId;

  @Override
  public MuEnvironment getMu() {
    return logger;
  }

  @Override
  public boolean onMuCreate(Bundle savedInstanceState, Json intentBundle) {
    // Runs before super.onMuCreate, so an empty bundle fails the assertion before any base setup
    // happens.
    logger.asserT(!intentBundle.isEmpty(), "Intent bundle cannot be null");
    if (!super.onMuCreate(savedInstanceState, intentBundle)) return false;
    logger.log.info("intentBundle upper: {}", intentBundle);

    String uiContactNumber =
        PhoneContact.stripCountryCodeFromIndianMobile(intentBundle.getString(NUMBER));
    // When a plan parcel is present, the operator code comes from the plan's "op" field and the
    // OP_CODE extra is ignored.
    ParcelableJson planParcel = (ParcelableJson) intentBundle.opt(PLAN_PARCEL);
    Json plan = null;
    String opCode;
    if (planParcel != null) {
      plan = planParcel.toJson();
      opCode = plan.getString("op");
    } else {
      opCode = intentBundle.getString(OP_CODE);
    }

    String uiOpName = Operator.getUiOperatorName(opCode);
    String subtitle = getString(R.string.recharge_toolbar_subtitle, uiContactNumber, uiOpName);
    setupToolbar(getString(R.string.recharge_toolbar_title), subtitle, true);

    TextView subtitleTV = findViewById(R.id.basic_toolbar_subtitle);
    subtitleTV.setTextColor(logger.screen.getColor(R.color.white_transparent_70));

    // setScreen is called only after this request answers, so the fragments are built later in
    // onMuResponse.
    genericClientReqId = logger.ui.master.getGenericClientValue(
        logger, this, "MRECHARGE", "PARTNER_TYPE");
    return true;
  }

  @Override
  public void onMuResponse(
      int asyncId, ResponseCode responseCode, Json response) {
    logger.log.info("onMuResponse - {}", response);
    // A non-success code goes to the superclass whatever the async id is, so the lists below are
    // parsed only on success.
    if (responseCode != ResponseCode._SUCCESS_) {
      super.onMuResponse(asyncId, responseCode, response);
    } else if (asyncId == genericClientReqId) {
      Json genericClientValue = response.optJson("genericClientValue");

      // The "package" string of each entry is collected in array order, one list for UPI apps and
      // one for wallet apps.
      JsonArray upiApps = genericClientValue.optNewJsonArray("UPI");
      JsonArray walletApps = genericClientValue.optNewJsonArray("WALLETS");
      logger.log.info("walletApps size: {}", walletApps.size());
      ArrayList<String> upiPackageNames = new ArrayList<>();
      for (Json upi : (Iterable<Json>) upiApps) {
        upiPackageNames.add(upi.getString("package"));
      }

      ArrayList<String> walletPackageNames = new ArrayList<>();
      for (Json wallet : (Iterable<Json>) walletApps) {
        walletPackageNames.add(wallet.getString("package"));
      }

      // With the flag off, the UPI list is still parsed but never shown; the wallet page is
      // offered either way.
      boolean shouldShowUpi = logger.app.getFirebaseConfig().getBoolean(
          "Recharge_EnableUpi");

      logger.log.info("shouldShowUpi: {}", shouldShowUpi);

      List fragments = new ArrayList<>();
      // Converts the intent extras once and hands the same Json to every fragment created below.
      Json intentBundle = logger.android.bundleToJson(getIntent().getExtras());
      // Example: flag on, two UPI apps and no wallets gives a single UPI fragment; flag off with
      // no wallets gives an empty list to setScreen.
      if (shouldShowUpi) {
        if (upiPackageNames.size() > 0) {
          fragments.add(RechargePayOptionsFragment.newInstance(
              "Screen.Payment.Upi.Tag", upiPackageNames, intentBundle));
        }

        if (walletPackageNames.size() > 0) {
          fragments.add(RechargePayOptionsFragment.newInstance(
              "Screen.Payment.Wallet.Tag", walletPackageNames, intentBundle));
        }
      } else {
        if (walletPackageNames.size() > 0) {
          fragments.add(RechargePayOptionsFragment.newInstance(
              "Screen.Payment.Wallet.Tag", walletPackageNames, intentBundle));
        }
      }
      setScreen(fragments, false, 0);
    } else {
      super.onMuResponse(asyncId, responseCode, response);
    }
  }

  @Override
  public String getAoiScreenName() {
    return "rch_pay";
  }
}
