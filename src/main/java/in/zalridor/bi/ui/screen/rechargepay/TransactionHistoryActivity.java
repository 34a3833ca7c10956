/*
 * Builds a transaction history screen from three hardcoded sample transactions. onMuCreate runs
 * the base setup, sets the toolbar and layout, then calls populateHistory. For each sample,
 * populateHistory asks getStatusInfo for a badge colour and label, inflates a row, fills its views
 * and appends it to a detached wrapper. The wrapper is attached to the screen's container once,
 * after all rows are built.
 */
package in.zalridor.bi.ui.screen.rechargepay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.zalridor.bi.R;
import in.zalridor.bi.ui.base.BaseActivity;
import in.zalridor.bi.ui.reusable.customview.MuCircleView;
import in.zalridor.bi.ui.reusable.customview.MuTextView;
import in.zalridor.mu.ds.Json;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountType;
import unnamed.AccountUtils;
import unnamed.MuEnvironment;

public class TransactionHistoryActivity extends BaseActivity {

  /**
   * Static environment tagged with this class name; getMu hands it to the base class so its
   * logging and helpers use this screen's tag.
   */
  private static final MuEnvironment mu = MuEnvironment.get("TransactionHistoryActivity");

  @Override
  public MuEnvironment getMu() {
    return mu;

  }

  @Override
  public boolean onMuCreate(Bundle savedInstanceState, Json intentJson) {
    // If the base setup fails, nothing is built and false is passed up.
    if (!super.onMuCreate(savedInstanceState, intentJson)) {
      return false;
    }

    checkLaunchState();

    // The layout must be set before populateHistory, which looks up txn_history_container inside
    // it.
    setScreen(R.layout.activity_transaction_history);

    populateHistory();


    return true;
  }

  private void checkLaunchState() {
    // Title comes from resources, while the subtitle is a fixed string.
    setupToolbar(getString(R.string.txn_history), "1 in progress", true);
  }

  // Fills the history list with sample transactions
  private void populateHistory() {
    List statusInfo;
    View txnItem;
    int color = 0;
    int amount = 0;
    String displayText = "", brandInfo = "", statusMsg = "", txnDate = "";
    LayoutInflater inflater = getLayoutInflater();
    // Inflated without a parent, so rows can be added before the whole block is attached in one
    // step.
    ViewGroup txnHistoryWrapper = (ViewGroup) inflater.inflate(R.layout.txn_history_wrapper, null);

    // Each pass picks one sample by index; for example, i = 1 yields a 256 success dated Feb 5 for
    // the Vodafone TopUp line.
    for (int i = 0; i < 3; i++) {
      switch (i) {
        case 0:
          statusInfo = getStatusInfo("in_progress");
          // The casts depend on getStatusInfo's order: the colour Integer is at index 0 and the
          // label String at index 1.
          color = (int) statusInfo.get(0);
          displayText = (String) statusInfo.get(1);
          amount = 36;
          txnDate = "Feb 3, 1:25 pm";
          brandInfo = "9000000001, Idea\nData, 21 days";
          statusMsg = getString(R.string.txn_status_in_progress);
          break;

        case 1:
          statusInfo = getStatusInfo("success");
          color = (int) statusInfo.get(0);
          displayText = (String) statusInfo.get(1);
          amount = 256;
          txnDate = "Feb 5, 3:00 am";
          brandInfo = "9000000002, Vodafone\nTopUp, 28 days";
          statusMsg = getString(R.string.txn_status_success);
          break;

        case 2:
          statusInfo = getStatusInfo("refund_failed");
          color = (int) statusInfo.get(0);
          displayText = (String) statusInfo.get(1);
          amount = 50;
          txnDate = "Feb 10, 4:25 pm";
          brandInfo = "9000000003, Vodafone\nData, 90 days";
          statusMsg = getString(R.string.txn_status_refund_failed);
          break;

        case 3:
          statusInfo = getStatusInfo("refunded");
          color = (int) statusInfo.get(0);
          displayText = (String) statusInfo.get(1);
          amount = 100;
          txnDate = "Feb 12, 5:25 pm";
          brandInfo = "9000000004, BSNL\nVoice, 2 days";
          statusMsg = getString(R.string.txn_status_refunded);
          break;

        default:
          statusInfo = getStatusInfo("refunded");
          color = (int) statusInfo.get(0);
          displayText = (String) statusInfo.get(1);
          amount = 100;
          txnDate = "Feb 12, 5:25 pm";
          brandInfo = "9000000001, Idea\nData, 21 days";
          statusMsg = getString(R.string.txn_status_refunded);
          break;
      }

      txnItem = inflater.inflate(R.layout.txn_history_item, null);
      ((MuTextView) txnItem.findViewById(R.id.status)).setText(statusMsg);
      ((MuTextView) txnItem.findViewById(R.id.date)).setText(txnDate);
      ((MuTextView) txnItem.findViewById(R.id.brand_name)).setText(brandInfo);
      ((MuCircleView) txnItem.findViewById(R.id.brand_icon)).setText(displayText);
      ((MuCircleView) txnItem.findViewById(R.id.brand_icon)).setFillColor(color);
      ((MuTextView) txnItem.findViewById(R.id.amount)).setText(AccountUtils.getSimpleAmount(
          AccountType.MAIN,
          amount * 100));
      mu.log.info("loop, i: {}", i);
      // Rows are appended in loop order, so the in-progress sample appears first.
      txnHistoryWrapper.addView(txnItem);
    }

    ((ViewGroup) findViewById(R.id.txn_history_container)).addView(txnHistoryWrapper);
  }

  // Returns [color, display text] for the given transaction status
  private List getStatusInfo(String status) {
    // These defaults, 0 and an empty string, are what a status matching no case returns.
    int color = 0;
    String displayText = "";
    List<Object> list = new ArrayList();

    // A String switch throws NullPointerException if status is null.
    switch (status) {
      case "in_progress":
      // refund_init falls through to share in_progress's orange colour and label.
      case "refund_init":
        color = mu.screen.getColor(R.color.txn_status_orange);
        displayText = getString(R.string.status_in_progress);
        break;

      case "success":
        color = mu.screen.getColor(R.color.txn_status_green);
        displayText = getString(R.string.txn_status_done);
        break;

      case "refunded":
        color = mu.screen.getColor(R.color.txn_status_green);
        displayText = getString(R.string.status_in_progress);
        break;

      case "refund_failed":
        color = mu.screen.getColor(R.color.txn_status_red);
        displayText = getString(R.string.status_refund);
        break;
    }
    // Insertion order is the contract the callers read by index.
    list.add(color);
    list.add(displayText);

    return list;
  }

  @Override
  public String getAoiScreenName() {
    return "txn_his";
  }

}
