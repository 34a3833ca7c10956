/*
 * Shows the details of one account on a SIM in a dialog, built from the account and SIM JSON
 * passed in its arguments. bindViews fills the title, time-left text, an optional balance section,
 * source rows and action rows from the account JSON, and wires each button to a small listener
 * class that calls back into this dialog. Picking a new expiry date subscribes to the
 * account-updated event and sends a request; when the matching event arrives, the dialog swaps in
 * the new account JSON, stores it back into its arguments and redraws the expiry text. Deleting
 * goes through a confirmation dialog that sends a remove request and then closes both dialogs.
 */
package unnamed;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.zalridor.bi.base.ParcelableJson;
import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.Date;

 /**
  * Implements the date picker callbacks so the picker opened by showExpiryPicker, with this
  * fragment as its target, reports the chosen date back through onDateSet.
  */
 public final class AccountDetailsDialog extends MuDialogFragment implements DatePickerListener {

    /**
     * Package-visible and static so the listener classes can reach the request API directly, as
     * ConfirmDeleteClickListener does for the remove request.
     */
    static final MuEnvironment mu = MuEnvironment.get("AccountDetailsDialog");
    /**
     * Id of the latest set-expiry request, compared in onMuResponse; it holds the default 0 until
     * onDateSet assigns it.
     */
    private int expiryRequestId;
    /**
     * Package-private because ConfirmDeleteClickListener writes the remove request id here just
     * before it dismisses the dialog.
     */
    int removeRequestId;
    private Json simJson;
    private Json accountJson;

    /**
     * Wraps both JSON objects as ParcelableJson inside the argument bundle, so onMuCreate can
     * rebuild them whenever the fragment is created again.
     */
    public static AccountDetailsDialog newInstance(String simSerial, Json account, Json dbSim) {
        Bundle args = new Bundle();
        AccountDetailsDialog dialog = new AccountDetailsDialog();
        ParcelableJson simPJson = new ParcelableJson(dbSim);
        ParcelableJson accountPJson = new ParcelableJson(account);
        args.putString("simSerial", simSerial);
        args.putParcelable("account", accountPJson);
        args.putParcelable("sim", simPJson);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public MuEnvironment getMu() {
        return mu;
    }

    @Override
    public void onMuCreate(Bundle savedInstanceState) {
        super.onMuCreate(savedInstanceState);
        // Both parcelables are asserted present because the view-building methods read accountJson
        // and simJson directly.
        ParcelableJson pJson = getArguments().getParcelable("sim");
        mu.asserT(pJson != null, "Parcelable json for sim is null");

        ParcelableJson account = getArguments().getParcelable("account");
        mu.asserT(account != null, "Parcelable json for account is null");

        String simSerial = getArguments().getString("simSerial");
        // Rebuilt from the arguments on every create; the update event writes a replaced account
        // back into them, so it survives recreation.
        this.accountJson = account.toJson();
        this.simJson = pJson.toJson();

        if (accountJson == null) {
            mu.codeBug(new ResponseBugException("Account in account details dialog is null "));
            dismiss();
        }
    }

    @Override
    public View onMuCreateView(LayoutInflater inflater, ViewGroup parent,
                               Bundle savedInstanceState) {
        // Inflated without attaching to the parent; bindViews fills every section from accountJson
        // before the view is returned.
        View muView = inflater.inflate(R.layout.account_details_layout, parent, false);
        bindViews(muView);
        return muView;
    }

    @Override
    protected void onMuResponse(int requestId, ResponseCode respCode, Json resp, boolean isDialog) {
        // Failures go to the base class handling; successes are only logged here, because the
        // expiry change reaches the screen later through the account-updated event and a removal
        // has already dismissed the dialog.
        if (respCode != ResponseCode._SUCCESS_) {
            super.onMuResponse(requestId, respCode, resp, isDialog);
            return;
        }

        if (requestId == expiryRequestId) {
            mu.log.trace("Received success response for setting Account expiry..");
        } else if (requestId == removeRequestId) {
            mu.log.trace("Received success response for remove Account..");
        }
    }

    @Override
    protected void onMuEvent(String eventName, Json eventData) {
        // Only updates for this dialog's account are applied: the key inside the event's acc
        // object must match the current account key, otherwise the event is ignored and the
        // subscription stays active.
        if (mu.string.equals(eventName, "Vaaduka.AccountUpdated.eventId")) {
            Json data = eventData.optNewJson("acc");
            String key = data.optString("key", null);
            String accKey = accountJson.optString("key", null);

            if (mu.string.notEquals(key, accKey)) {
                return;
            }

            // Unsubscribes on the first matching event, so each subscription made in onDateSet
            // serves a single update.
            mu.eventBus.unsubscribe(this, "Vaaduka.AccountUpdated.eventId");
            this.accountJson = data;
            getArguments().putParcelable("account", new ParcelableJson(data));
            // Only the expiry text is redrawn; the title, balance and property rows built in
            // bindViews keep the values of the earlier account JSON.
            updateExpiryText(getView());
        }
    }

    /**
     * Builds the whole body once per view creation in a fixed order: title, time-left text,
     * optional balance stub, property rows, expiry action rows, then the delete and cancel
     * buttons.
     */
    private void bindViews(final View view) {
        String simSerial = this.accountJson.optString("simSerial", null);
        AccountType accountType = (AccountType) this.accountJson.opt("accountType");
        JsonArray subTypes = this.accountJson.optStringList("subtypes");
        String accountKey = this.accountJson.optString("key", null);
        boolean isUnlimited = this.accountJson.optBoolean("isUnlimited", false);
        ParseSource source = (ParseSource) this.accountJson.opt("source");

        String title;

        // User-entered accounts are titled from their subtypes alone; every other source combines
        // the account type with the subtypes.
        if (source == ParseSource.USER_INPUT) {
            title = AccountUtils.getUiSubtype(subTypes);
        } else {
            title = AccountUtils.getTitle(accountType, subTypes);
        }

        mu.screen.setText(view, R.id.pack_name_text, getString(R.string.acc_details_pack_name_title, title));
        // Populate time left
        updateExpiryText(view);

        // The balance section exists only for limited DATA or MAIN accounts; the stub is inflated
        // just here, so other accounts never get the views that updateBalanceTexts looks up.
        if (!isUnlimited && (accountType == AccountType.DATA || accountType == AccountType.MAIN)) {
            ViewStub muStub = (ViewStub) view.findViewById(R.id.account_detail_stub);
            View inflated = muStub.inflate();

            //Set balance text
            updateBalanceTexts((ViewGroup) inflated);
        }

        // Populate properties
        setupDetailRows(view);

        setupExpiryViews(view);

        // Delete Pack
        ViewGroup deletePack = view.findViewById(R.id.cancel_pack_container);
        // The key and serial are captured now; on click DeletePackClickListener passes them on to
        // showDeleteDialog.
        deletePack.setOnClickListener(new DeletePackClickListener(this, accountKey, simSerial));

        // Cancel Action
        View cancel = view.findViewById(R.id.cancel_btn);
        cancel.setOnClickListener(new CancelClickListener(this));
    }

    /**
     * Adds up to two action rows: a recharge report row for accounts not entered by the user, and
     * a set-expiry row only when an expiry is already known.
     */
    private void setupExpiryViews(final View view) {
        ViewGroup expiryRows = view.findViewById(R.id.expiry_row_container);

        ParseSource parseSource = (ParseSource) this.accountJson.opt("source");
        if (parseSource != ParseSource.USER_INPUT) {
            // Recharge Row
            addRechargeRow(expiryRows);
        }

        // A missing expiry defaults to -Double.MAX_VALUE, which longValue() clamps to
        // Long.MIN_VALUE, so the positive check treats a missing expiry and a non-positive one
        // alike.
        long expiryTime = Double.valueOf(this.accountJson.optDouble("expiry", -Double.MAX_VALUE)).longValue();
        if (expiryTime > 0) {
            // Set expiry row
            addSetExpiryRow(expiryRows);
        }
    }

    /**
     * Adds one row for the decorated text, plus a second row for the benefit text only on RATE
     * accounts not entered by the user; both rows use the same parse timestamp.
     */
    private void setupDetailRows(View view) {
        AccountType accountType = (AccountType) this.accountJson.opt("accountType");
        String decorated = this.accountJson.optString("decorated", null);
        ViewGroup usageRow = view.findViewById(R.id.property_container);
        ParseSource source = (ParseSource) this.accountJson.opt("source");

        // A missing parse time becomes -1 and is still passed on to the time formatting in
        // addUsageRow.
        long lastParseTs = this.accountJson.optLong("lastParseTs", -1);

        addUsageRow(usageRow, source, decorated, accountType, lastParseTs);

        String plan = this.accountJson.optString("benefit", null);
        if (accountType == AccountType.RATE && source != ParseSource.USER_INPUT) {
            // Passing a null source sends this row to the last branch of addUsageRow, which shows
            // the operator name in place of a parse time.
            addUsageRow(usageRow, null, plan, accountType, lastParseTs);
        }
    }

    /**
     * Runs from bindViews and again from onMuEvent; with a positive expiry it shows the formatted
     * date, in red with the plan button when the account is flagged unhealthy or in link colour
     * with the plan button hidden otherwise, and with none it shows a red no-expiry text with an
     * UpdateValueClickListener.
     */
    private void updateExpiryText(final View view) {
        String simSerial = this.accountJson.optString("simSerial", null);
        AccountType accountType = (AccountType) this.accountJson.opt("accountType");

        SuggestionCategory planTag = accountType.getPlanTag(accountJson.optStringList("subtypes"));

        double expiryDouble = this.accountJson.optDouble("expiry", -Double.MAX_VALUE);
        long expiryTime = Double.valueOf(expiryDouble).longValue();
        boolean isUnhealthy = this.accountJson.optBoolean("unHealthy", false);

        TextView expiry = (TextView) view.findViewById(R.id.expiry_text);

        if (expiryTime > 0) {
            String timeString = FancyTimeFormatter.getFancyDateTime(expiryTime);
            expiry.setText(getString(R.string.acc_details_set_expiry).concat(" " + timeString));

            if (isUnhealthy) {
                expiry.setTextColor(mu.screen.getColor(R.color.red));
                showPlanButton(view, simSerial, planTag);
            } else {
                expiry.setTextColor(mu.screen.getColor(R.color.link_text_color));
                view.findViewById(R.id.plan_button).setVisibility(View.GONE);
            }

        } else {
            expiry.setText(R.string.acc_details_no_expiry);
            expiry.setTextColor(mu.screen.getColor(R.color.red));
            expiry.setOnClickListener(new UpdateValueClickListener(this));
        }
    }

    /**
     * Fills the balance stub: balance_text shows the last parsed balance, usage_text_head shows
     * the estimated balance for rupee accounts or the best balance for others, and usage shows the
     * gap between the two.
     */
    private void updateBalanceTexts(ViewGroup view) {
        double lastValue = this.accountJson.optDouble("parsedBalance", -Double.MAX_VALUE);

        String balance, usage;
        AccountType accountType = (AccountType) this.accountJson.opt("accountType");

        TextView balanceText = (TextView) view.findViewById(R.id.balance_text);
        TextView usageHead = (TextView) view.findViewById(R.id.usage_text_head);
        TextView usageText = (TextView) view.findViewById(R.id.usage);

        Pair<String, String> balancePair = AccountUtils.getBalance(accountType, lastValue);

        // Rupee accounts put the second part of the pair in front of the first, other accounts the
        // first in front of the second; the head text below follows the same order.
        balanceText.setText(accountType.isRupeeAccount ?
                balancePair.second.concat(" " + balancePair.first) : balancePair.first.concat(" " + balancePair.second));

        if (accountType.isRupeeAccount) {
            double estBalance = this.accountJson.optDouble("estimatedBalance", -Double.MAX_VALUE);
            if (estBalance == -Double.MAX_VALUE) {
                // estimated balance json does not exist
                estBalance = lastValue;
            }

            Pair<String, String> estBalancePair = AccountUtils.getBalance(accountType, estBalance);
            balance = estBalancePair.second.concat(" " + estBalancePair.first);
            double usageValue = 0;
            // Usage is the absolute gap between the last and estimated balance, left at 0 when the
            // estimate is not positive: last 120 and estimate 95 give 25, and a missing estimate
            // falls back to the last value and so gives 0.
            if (estBalance > 0) {
                usageValue = Math.abs(lastValue - estBalance);
            }
            // Usage is formatted as AccountType.MAIN here and as AccountType.DATA in the other
            // branch, not with the account's own type.
            usage = AccountUtils.getSimpleAmount(AccountType.MAIN, usageValue);
        } else {
            // Non-rupee accounts measure usage against bestBalance; a missing bestBalance is
            // passed on as -Double.MAX_VALUE.
            double bestValue = this.accountJson.optDouble("bestBalance", -Double.MAX_VALUE);
            Pair<String, String> balancePair1 = AccountUtils.getBalance(accountType, bestValue);
            balance = balancePair1.first.concat(" " + balancePair1.second);
            Pair<Double, String> usagePair = AccountUtils.getBalanceDiffAmount(AccountType.DATA, lastValue, bestValue);
            usage = mu.number.roundStripped(usagePair.first) + " " + usagePair.second;
        }

        usageText.setText(usage);
        usageHead.setText(balance);
    }

    /**
     * Builds one row from property_layout and appends it: CUSTOM sources get no row, SMS, USSD and
     * user-input sources show their own parse-time text, and any other source, including null,
     * shows the operator name taken from the SIM JSON.
     */
    private void addUsageRow(ViewGroup viewGroup, ParseSource parseSource, String decorated,
                             AccountType accountType, long lastTimeParsed) {

        if (parseSource == ParseSource.CUSTOM) {
            // Dont populate property_container for custom accounts
            return;
        }

        View inflated = View.inflate(getContext(), R.layout.property_layout, null);
        View container = inflated.findViewById(R.id.text_field_container);

        String operator = this.simJson.getString("op");
        String title1 = Operator.getUiOperatorName(operator);

        TextView textField1 = (TextView) inflated.findViewById(R.id.text_field1);
        TextView textField2 = (TextView) inflated.findViewById(R.id.text_field2);

        // Joins the time and the day with a comma, built from lastTimeParsed even when it is -1.
        String time = FancyTimeFormatter.getFancyTime(lastTimeParsed) + ", " +
                FancyTimeFormatter.getFancyDay(lastTimeParsed);

        inflated.findViewById(R.id.text_field_head1).setVisibility(View.GONE);
        inflated.findViewById(R.id.text_field_head2).setVisibility(View.GONE);

        inflated.setPadding(mu.screen.dpToPx(5), 0, 0, 0);
        textField1.setText(AccountUtils.getDecoratedUssd(decorated, accountType));

        if (parseSource == ParseSource.SMS) {
            textField2.setText(getString(R.string.acc_details_sms_parse_time, time));
        } else if (parseSource == ParseSource.USSD_MSG || parseSource == ParseSource.USSD_PULL) {
            textField2.setText(getString(R.string.acc_details_ussd_parse_time, time));
        } else if (parseSource == ParseSource.USER_INPUT) {
            // User-entered rows hide the decorated text and show only the report time.
            textField1.setVisibility(View.GONE);
            textField2.setText(getString(R.string.acc_details_report_parse_time, time));
        } else {
            textField2.setText(getString(R.string.acc_details_default_parse_time, title1));
        }

        inflated.findViewById(R.id.propertyValueEditText).setVisibility(View.VISIBLE);
        // Margins are converted from dp, so the offset stays the same across screen densities: 15
        // left, 35 top, 10 right and bottom.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(mu.screen.dpToPx(15), mu.screen.dpToPx(35), mu.screen.dpToPx(10), mu.screen.dpToPx(10));

        container.setLayoutParams(params);
        viewGroup.addView(inflated);
    }

    /**
     * Appends a row with the recharge question and a report button; the button's listener captures
     * the account and SIM values read here, and a missing rechargeValue is passed on as
     * Integer.MIN_VALUE.
     */
    private void addRechargeRow(ViewGroup container) {
        AccountType accountType = (AccountType) this.accountJson.opt("accountType");
        int value = this.accountJson.optInt("rechargeValue", Integer.MIN_VALUE);
        String decorated = accountJson.optString("decorated", null);
        String benefit = accountJson.optString("benefit", null);
        String key = accountJson.optString("key", null);
        String operator = simJson.optString("op", null);
        String circle = simJson.optString("cir", null);

        View inflated = View.inflate(getContext(), R.layout.text_button_layout, null);
        final TextView button = inflated.findViewById(R.id.text_button);
        TextView title = (TextView) inflated.findViewById(R.id.title);
        title.setText(R.string.acc_details_recharge_question);
        button.setText(R.string.acc_details_report_button_text);
        button.setOnClickListener(new ReportClickListener(this, key, operator, circle, decorated,
                value, benefit, accountType));
        container.addView(inflated);
    }

    /**
     * Moves the picked date to the end of its day and subscribes to the account-updated event
     * before sending the request, so the update it triggers is not missed; the returned id is kept
     * for onMuResponse.
     */
    @Override
    public void onDateSet(Date date) {
        String simSerial = this.accountJson.optString("simSerial", null);
        String accountKey = this.accountJson.optString("key", null);
        long muTime = mu.date.getEndOfDay(date.getTime());

        mu.eventBus.subscribe(this, "Vaaduka.AccountUpdated.eventId");
        this.expiryRequestId = mu.ui.vaaduka.setAccountExpiry(mu, this, simSerial, accountKey,
                muTime);
    }

    /**
     * Cancelling the picker leaves the account, the subscriptions and the request ids untouched.
     */
    @Override
    public void onDateCancel() {

    }

    /**
     * Uses the same text_button_layout as the recharge row, but its button gets an
     * UpdateValueAltClickListener.
     */
    private void addSetExpiryRow(ViewGroup parent) {
        final View inflated = View.inflate(getContext(), R.layout.text_button_layout, null);
        final TextView button = inflated.findViewById(R.id.text_button);
        TextView title = (TextView) inflated.findViewById(R.id.title);
        title.setText(R.string.set_expiry_question);
        button.setText(R.string.set_btn);
        button.setOnClickListener(new UpdateValueAltClickListener(this));
        parent.addView(inflated);
    }

    /**
     * Only reached for unhealthy accounts with a positive expiry; the button opens the plan
     * browser for this SIM with the account's plan tag.
     */
    private void showPlanButton(View parentView, String simSerial, SuggestionCategory planTag) {
        TextView planButton = parentView.findViewById(R.id.plan_button);
        planButton.setVisibility(View.VISIBLE);
        planButton.setOnClickListener(new OpenPlanBrowserClickListener(this, simSerial, planTag));
    }

    /**
     * Reuses edit_text_dialog as a plain confirmation, with title and input hidden so only the
     * message, cancel and OK show; package-private so DeletePackClickListener can open it.
     */
    final void showDeleteDialog(String accountKey, String simSerial) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.edit_text_dialog, null);
        builder.setView(view);

        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        TextView text = (TextView) view.findViewById(R.id.text_view);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        TextView ok = (TextView) view.findViewById(R.id.ok);
        EditText inputText = (EditText) view.findViewById(R.id.edit_text);

        title.setVisibility(View.GONE);
        text.setVisibility(View.VISIBLE);
        inputText.setVisibility(View.GONE);
        text.setPadding(0, 30, 0, 0);
        text.setText(getString(R.string.delete_account_dialog_text));
        cancel.setText(getString(R.string.cancel_btn));
        ok.setText(getString(R.string.ok_btn));

        AlertDialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        cancel.setOnClickListener(new CancelDeleteClickListener(this, dialog));
        ok.setOnClickListener(new ConfirmDeleteClickListener(this, simSerial, accountKey, dialog));

        dialog.show();

        // The window width is overridden only after show(), from mu.screen.calculate(90, ...)
        // applied to the screen width, and the transparent background is set once more afterwards.
        int calculatedWidth = mu.screen.calculate(90, mu.screen.getScreenWidth(getActivity()));

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = calculatedWidth;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Opens the picker at the current expiry, or at the end of today when none is set, and passes
     * the whole-day offset from today to the expiry, together with 90, to
     * DatePickerFragment.newInstance.
     */
    final void showExpiryPicker() {
        long muTime = 0;

        double expiryTime = this.accountJson.optDouble("expiry", -Double.MAX_VALUE);
        int daysSinceStart = 0;

        if (expiryTime > 0) {
            muTime = Double.valueOf(expiryTime).longValue();
            long expiryDay = mu.date.getBeginningOfDay(muTime);
            long todayDay = mu.date.getBeginningOfDay(mu.date.getTime());
            // Both times pass through getBeginningOfDay before being divided by 86400000 ms, and
            // the int cast truncates: a difference of 259200000 ms gives 3, while a past expiry
            // gives a negative count.
            daysSinceStart = (int) ((expiryDay - todayDay) / (24 * 60 * 60 * 1000));
        } else {
            muTime = mu.date.getEndOfDay(mu.date.getTime());
        }

        DatePickerFragment newFragment = DatePickerFragment.newInstance(new Date(muTime), daysSinceStart, 90);
        // Setting this fragment as the target lets the picker call back onDateSet or onDateCancel.
        newFragment.setTargetFragment(this, 0);
        newFragment.show(getFragmentManager(), getString(R.string.date_picker_fragment_tag));
    }

    /**
     * Puts the SIM type and account key names into a new bundle and hands it to the two-argument
     * overload, which writes the same two entries again before passing the bundle to the base
     * class.
     */
    @Override
    public void logAction(String aBaction) {
        String simSerial = simJson.getString("serial");
        String accountKey = accountJson.getString("key");

        Bundle bundle = new Bundle();
        bundle.putString("sim_type", SimCallUtils.getAoiSimName(simSerial));
        bundle.putString("acc_key", SimCallUtils.getAoiName(accountKey));

        logAction(aBaction, bundle);
    }

    @Override
    public void logAction(String aBaction, Bundle bundle) {
        String simSerial = simJson.getString("serial");
        String accountKey = accountJson.getString("key");

        // A null bundle is replaced, so callers may pass null; any values a caller placed under
        // sim_type or acc_key are overwritten.
        if (bundle == null) {
            bundle = new Bundle(2);
        }

        bundle.putString("sim_type", SimCallUtils.getAoiSimName(simSerial));
        bundle.putString("acc_key", SimCallUtils.getAoiName(accountKey));
        super.logAction(aBaction, bundle);
    }

    @Override
    public String getAoiScreenName() {
        return "acc_det_d";
    }

}
