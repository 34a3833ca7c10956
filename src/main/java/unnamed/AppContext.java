package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import in.zalridor.bi.app.GApp;
import in.zalridor.mu.ds.Json;

/**
 * Static access to the app: an environment for code that has none of its own, the application
 * context, and the live-data card of the SIM screen.
 */
public final class AppContext {

    public static final MuEnvironment INSTANCE = MuEnvironment.get("AppContext");

    private AppContext() {}

    public static Context getApplicationContext() {
        return GApp.getContext();
    }

    /**
     * Builds, from a data account, the live-data record that DataMeter gives where it meters the
     * SIM (same keys): the balance is the account's best balance, -1 when unknown. Today's usage
     * is not known this way, so tdyUsg is left out.
     */
    public static Json translateToLiveData(String simSerial, Json account, AccountType accountType) {
        long balance = Double.valueOf(account.optDouble("bestBalance", -Double.MAX_VALUE)).longValue();

        Json liveData = new Json();
        liveData.put("simSerial", simSerial);
        liveData.put("accKey", account.optString("key", ""));
        liveData.put("bal", balance < 0 ? -1 : balance);
        liveData.put("exp", account.optLong("expiry", -1));
        liveData.put("accCreateTs", account.optLong("createTs", -1));
        liveData.put("accType", accountType);
        liveData.put("subtypes", account.optStringList("subtypes"));
        liveData.put("refreshTs", INSTANCE.date.getTime());
        liveData.put("live", false);
        return liveData;
    }

    /**
     * The live-data card: the data balance with its validity, today's usage when known, and two
     * buttons, one to dial the balance code and one for the data plans. While loading, a progress
     * bar stands in for the figures. Without live data the data account's own balance and expiry
     * are shown.
     */
    public static View getLiveDataCard(Activity activity, String simSerial, Json liveData,
            View.OnClickListener usageClick, View.OnClickListener rechargeClick, Json sim,
            Json dataAccount, boolean loading, String source) {

        INSTANCE.log.debug("getLiveDataCard serial:{} source:{} loading:{}", simSerial, source, loading);

        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        int padding = INSTANCE.screen.dpToPx(12);
        card.setPadding(padding, padding, padding, padding);

        if (loading) {
            ProgressBar progress = new ProgressBar(activity);
            card.addView(progress, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        } else {
            long balance = -1;
            long expiry = -1;
            List subtypes = null;
            if (liveData != null) {
                balance = liveData.optLong("bal", -1);
                expiry = liveData.optLong("exp", -1);
                subtypes = liveData.optStringList("subtypes");
            } else if (dataAccount != null) {
                balance = Double.valueOf(dataAccount.optDouble("bestBalance", -1)).longValue();
                expiry = dataAccount.optLong("expiry", -1);
                subtypes = dataAccount.optStringList("subtypes");
            }

            String balanceText;
            if (balance > 0) {
                balanceText = AccountUtils.getSimpleAmount(AccountType.DATA, balance);
            } else if (subtypes != null && subtypes.contains("unlimited")) {
                balanceText = activity.getString(R.string.unlimited);
            } else {
                balanceText = activity.getString(R.string.not_available);
            }
            addLine(card, activity.getString(R.string.data_balance), balanceText);
            addLine(card, activity.getString(R.string.expiry_label), FancyTimeFormatter.getFancyValidity(expiry));

            long todayUsage = liveData != null ? liveData.optLong("tdyUsg", Long.MIN_VALUE) : Long.MIN_VALUE;
            if (todayUsage >= 0) {
                addLine(card, activity.getString(R.string.today), AccountUtils.getSimpleAmount(AccountType.DATA, todayUsage));
            }
        }

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        addButton(buttons, activity.getString(R.string.check_data_balance), usageClick);
        addButton(buttons, activity.getString(R.string.plans), rechargeClick);
        card.addView(buttons);
        return card;
    }

    private static void addLine(LinearLayout card, String label, String value) {
        Context context = card.getContext();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);

        TextView labelView = new TextView(context);
        labelView.setText(label);
        row.addView(labelView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        TextView valueView = new TextView(context);
        valueView.setText(value);
        valueView.setGravity(Gravity.END);
        row.addView(valueView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        card.addView(row);
    }

    private static void addButton(LinearLayout buttons, String text, View.OnClickListener listener) {
        Button button = new Button(buttons.getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }
}
