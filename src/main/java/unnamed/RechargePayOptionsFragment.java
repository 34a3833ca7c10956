/*
 * Shows the apps a user can pay a recharge with, for the UPI, wallet or card tab chosen by the
 * fragment tag, and starts the payment once an app is picked. newInstance packs the tag, a list of
 * app package names and the recharge details into the arguments. onMuCreate unpacks them and
 * requests the partner list, and onMuResponse passes that response to showPartners to fill the
 * grid. Helper listeners call back into onPartnerSelected, savePrefPayAppTag, showConfirmDialog,
 * submitUpiPayment and startWalletRecharge, which share selectedPartner, selectedAppTag and the
 * recharge fields set in onMuCreate.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import in.zalridor.bi.base.ParcelableJson;
import in.zalridor.bi.ui.reusable.customview.MuTextView;
import in.zalridor.bi.ui.screen.rechargepay.RechargePayActivity;
import in.zalridor.bi.ui.screen.rechargepay.RechargeProgressActivity;
import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class RechargePayOptionsFragment extends MuFragment3 {

    /**
     * Shared environment used here for logging, toasts, string helpers, stored settings and
     * requests; it is also what getMu returns.
     */
    static final MuEnvironment logger = MuEnvironment.get("RechargePayOptionsFragment");

    private String source;
    String number;
    private boolean quickRecharge;

    String opCode;
    String crCode;
    int amountRupee;
    private Json planJson;
    private List appPkgList;

    /**
     * Request ids returned when the partner list and the recharge entry are requested;
     * onMuResponse compares incoming ids against them to route responses. rechReqId stays 0 until
     * startWalletRecharge runs.
     */
    private int appsReqId;
    private int rechReqId;
    private String tagFrag;

    /**
     * The partner Json and the view tag of the app currently chosen in the grid. selectedPartner
     * must be set before submitUpiPayment, showConfirmDialog or startWalletRecharge run, since
     * each reads from it.
     */
    Json selectedPartner;
    String selectedAppTag;
    View rootView;

    List popupOperators = new ArrayList<>(Arrays.asList("TG", "CG", "UN", "VD"));

    @Override
    public String getPageTitle() {
        // Maps the fragment tag to a tab title, and any other tag gives null. The title is also
        // the key under which the preferred pay app is stored, so renaming a title loses saved
        // choices.
        String pageTitle;
        switch (tagFrag) {
            case "Screen.Payment.Upi.Tag":
                pageTitle = "UPI";
                break;
            case "Screen.Payment.Wallet.Tag":
                pageTitle = "Wallets";
                break;
            case "Screen.Payment.Card.Tag":
                pageTitle = "Cards";
                break;
            default:
                pageTitle = null;
                break;
        }

        return pageTitle;
    }

    @Override
    public String getFragmentTag() {
        return tagFrag;
    }

    public static RechargePayOptionsFragment newInstance(String fragTag, ArrayList apps, Json intentDetails) {
        RechargePayOptionsFragment fragment = new RechargePayOptionsFragment();

        // The app list is wrapped in a Json under "appPkgList" so it can travel as a
        // ParcelableJson; onMuCreate reads it back with that same key.
        ParcelableJson intentDetailsParcelable = new ParcelableJson(intentDetails);
        Json appsParcelable = new Json();
        appsParcelable.put("appPkgList", apps);
        ParcelableJson apps_parcelable = new ParcelableJson(appsParcelable);

        Bundle bundle = new Bundle(3);
        bundle.putString("tagFrag", fragTag);
        bundle.putParcelable("intentParcel", intentDetailsParcelable);
        bundle.putParcelable("appsParcel", apps_parcelable);
        fragment.setArguments(bundle);
        // Set directly as well, so getFragmentTag works before onMuCreate reads the tag back from
        // the arguments.
        fragment.tagFrag = fragTag;
        return fragment;
    }

    @Override
    public String getAoiScreenName() {
        // Every tag other than UPI, cards included, reports as the wallet screen.
        return getFragmentTag().equals("Screen.Payment.Upi.Tag") ? "upi_frag" : "wallet_frag";
    }

    @Override
    public MuEnvironment getMu() { return logger; }

    @Override
    public void loadData() { logger.log.info("Inside loadData"); }

    @Override
    public void paintUI() { logger.log.info("Inside paintUI"); }

    @Override
    public void onDataLoaded(Json jResponse) { logger.log.info("Inside onDataLoaded"); }

    @Override
    public void onDataLoadFailed(ResponseCode responseCode) {
        logger.screen.showToast("Could not load page data");
        logger.log.info("Inside onDataLoadFailed");
    }

    @Override
    public void onMuCreate(Bundle savedInstanceState) {
        super.onMuCreate(savedInstanceState);

        Bundle bundle = getArguments();
        logger.asserT(bundle != null, "FRAG_TAG needed for RechargePayOptionsFragment");
        logger.log.info("rechargepayoptionsfragment, bundle {}", logger.android.bundleToJson(bundle));

        // Re-read from the arguments because a fragment recreated by the system receives only its
        // arguments bundle, not fields set in newInstance.
        tagFrag = bundle.getString("tagFrag");
        ParcelableJson apps_pjson = (ParcelableJson) bundle.getParcelable("appsParcel");
        appPkgList = apps_pjson.toJson().optNewJsonArray("appPkgList");

        ParcelableJson parcelableJson = (ParcelableJson) bundle.getParcelable("intentParcel");
        Json intentDetails = parcelableJson.toJson();
        source = intentDetails.getString("source");
        number = intentDetails.getString("number");
        quickRecharge  = intentDetails.getBoolean("quickRecharge");
        ParcelableJson planJsonParcelable = (ParcelableJson) intentDetails.opt("planParcel");

        // if planJson is available in intent, op, cr & amountRupee from planJson else from intent
        if(planJsonParcelable != null){
            planJson = planJsonParcelable.toJson();
            opCode = planJson.getString("op");
            crCode = planJson.getString("cr");
            // With a plan, its "rc" value becomes amountRupee, and any amount passed in the intent
            // is ignored.
            amountRupee = planJson.getInt("rc");
            logger.log.info("with plan --> op, cr : {}, {}, {}", opCode, crCode, amountRupee);
        } else {
            opCode = intentDetails.getString("opCode");
            crCode = intentDetails.getString("crCode");
            amountRupee = intentDetails.getInt("amountRupee");
            logger.log.info("without plan --> op, cr : {}, {}, {}", opCode, crCode, amountRupee);
        }

        // Only the UPI tag gives "UPI"; the wallet and card tabs both send "WALLETS".
        String subPagegoogleAnalyticsValue = logger.string.equals(tagFrag, "Screen.Payment.Upi.Tag")
                                             ? "UPI" : "WALLETS";

        appsReqId = logger.ui.master.getGenericClientValue(logger, this,
                                                          "MRECHARGE", subPagegoogleAnalyticsValue);
    }

    @Override
    public View onMuCreateView(LayoutInflater inflater,
                               ViewGroup container,
                               Bundle savedInstanceState) {

        // amountRupee is scaled by 100 before formatting, so a 199 rupee plan is passed as 19900.
        String amount = AccountUtils.getSimpleAmount(AccountType.MAIN, amountRupee * 100);
        rootView = inflater.inflate(R.layout.fragment_recharge_pay_options, container, false);

        // tint the pay button background
        Button proceedToPayButton = (Button) rootView.findViewById(R.id.pay_button);
        Drawable buttonDrawable = proceedToPayButton.getBackground();
        buttonDrawable.setColorFilter(logger.screen.getColor(R.color.colorAccentDarker), PorterDuff.Mode.MULTIPLY);

        ((TextView) rootView.findViewById(R.id.amount_title)).setText(getString(R.string.amount_payable));
        ((TextView) rootView.findViewById(R.id.amount_payable)).setText(amount);

        MuTextView searchHint = (MuTextView) rootView.findViewById(R.id.search_hint);
        if (logger.string.equals(tagFrag, "Screen.Payment.Upi.Tag")) {
            searchHint.setText(R.string.upi_search_hint);
        } else {
            searchHint.setText(R.string.wallet_search_hint);
        }

        TextView noteAutoSelect = (TextView) rootView.findViewById(R.id.note_auto_select);
        // The card tag matches neither case and leaves the note with the text from its layout.
        switch (tagFrag) {
            case "Screen.Payment.Upi.Tag":
                noteAutoSelect.setText(R.string.upi_auto_select_message);
                break;
            case "Screen.Payment.Wallet.Tag":
                noteAutoSelect.setText(getString(R.string.wallet_auto_select_message));
                break;
        }
        return rootView;
    }

    @Override
    protected void onMuResponse(int requestId, ResponseCode responseCode, Json jResponse, boolean isDialog) {
        // Any failure goes to the base handler whatever its request id, so showPartners only ever
        // sees successful responses.
        if (responseCode != ResponseCode._SUCCESS_) {
            super.onMuResponse(requestId, responseCode, jResponse, isDialog);
            return;
        }

        if (appsReqId == requestId) {
            logger.log.info("appsReqId, response: {}", jResponse);
            showPartners(jResponse);
        } else if (rechReqId == requestId) {
            logger.log.info("rechReqId, Got response for createRechargeEntry {}", jResponse);
        } else {
            super.onMuResponse(requestId, responseCode, jResponse, isDialog);
        }
    }

    /**
     * Linear scan that returns the first partner whose "package" equals pkgName, or null when none
     * does.
     */
    private Json findPartner(String pkgName, JsonArray availablePartners) {
        for (Json partner : (Iterable<Json>) availablePartners) {
            if (logger.string.equals(partner.optString("package", null), pkgName)) {
                return partner;
            }
        }
        return null;
    }

    private void showPartners(Json jResponse) {
        Json genericClientValue = jResponse.optJson("genericClientValue");
        JsonArray availablePartners = genericClientValue.optNewJsonArray("partners");

        GridView appGridView = (GridView) rootView.findViewById(R.id.pay_apps);
        Button proceedToPayBtn = (Button) rootView.findViewById(R.id.pay_button);
        // The pay button gets its listener only here, once the partner list has arrived.
        proceedToPayBtn.setOnClickListener(new PayButtonListener(this));

        List payApps = new ArrayList<>();
        String pageTitle = getPageTitle();

        //Select payment app tag previously stored for this page.
        String prefPayAppTag = logger.ui.uiSettings.getPrefPayAppTag(pageTitle);

        // Adds one entry per package that has a partner, in appPkgList order, so grid positions
        // match this list.
        for (int i = 0; i < appPkgList.size(); i++) {
            // For example, appPkgList [a, b, c] with partners for a and c gives payApps [a, c], so
            // b is dropped. A package listed twice adds its partner twice.
            String appPkgName = (String) appPkgList.get(i);
            Json payApp = findPartner(appPkgName, availablePartners);
            if (payApp != null) payApps.add(payApp);
        }

        // The tag stored for this tab goes to the adapter together with payApps.
        appGridView.setAdapter(new PayPartnerAdapter(this, getContext(), payApps, prefPayAppTag));
        appGridView.setOnItemClickListener(new PartnerItemClickListener(this, payApps, proceedToPayBtn));
    }

    void savePrefPayAppTag(String pageTitle, String prefPayAppTag) {
        // Uses the same page-title key that showPartners reads, so each tab keeps its own
        // preferred app.
        logger.ui.uiSettings.setPrefPayAppTag(pageTitle, prefPayAppTag);
    }

    final void submitUpiPayment() {
        logger.log.info("selectedAppTag: {}", selectedAppTag);

        Json paramInfo = new Json();
        Json paymentInfo = new Json();
        paymentInfo.put("packageName", selectedPartner.getString("package"));
        // Both amount and orderAmount carry the whole-rupee value, not the value scaled by 100 for
        // display in onMuCreateView.
        paramInfo.put("amount", amountRupee);
        paramInfo.put("operator", opCode);
        paramInfo.put("circle", crCode);
        paramInfo.put("orderCurrency", "INR");
        paramInfo.put("orderAmount", amountRupee);
        paramInfo.put("paymentMethod", "UPD");
        paramInfo.put("paymentInfo", paymentInfo);
        paramInfo.put("rechargeNumber", number);

        sendToRechargeActivity(paramInfo);
    }

    private void sendToRechargeActivity(Json paramInfo) {
        // The host activity's intent extras are reused as the base of the new intent's extras,
        // with paramInfo and selectedPartner added as JSON strings. The cast requires the host to
        // be a RechargePayActivity.
        Bundle bundle = getActivity().getIntent().getExtras();
        RechargePayActivity activity = (RechargePayActivity) getActivity();

        bundle.putString("paramInfo", paramInfo.toString());
        bundle.putString("selectedPartner", selectedPartner.toString());
        logger.log.info("sendToRechargeActivity, bundle: {}", bundle);

        Intent intent = new Intent(activity, RechargeProgressActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    final boolean isTopupOnlyPlan() {

        List topupTags = new ArrayList<>(Arrays.asList("TOPUP", "FULLTT", "FULLTT+"));
        List tags = Collections.emptyList();
        if (planJson != null) tags = planJson.optStringList("tags");

        // True only for exactly one tag that is a top-up tag. ["TOPUP"] gives true and ["TOPUP",
        // "DATA"] gives false, while a missing plan leaves tags empty and gives false.
        return (tags.size() == 1 && topupTags.indexOf(tags.get(0)) != -1);
    }

    final void showConfirmDialog() {
        Context context = getContext();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        View popupView = LayoutInflater.from(context).inflate(R.layout.layout_top_up_popup, null);
        alertDialogBuilder.setView(popupView);
        TextView popupTitle = (TextView) popupView.findViewById(R.id.popup_text_top);
        TextView popupText = (TextView) popupView.findViewById(R.id.popup_text);
        TextView popupInfoText = (TextView) popupView.findViewById(R.id.popup_info_text);
        TextView popupSubText = (TextView) popupView.findViewById(R.id.popup_text_sub);
        EditText popupReason = (EditText) popupView.findViewById(R.id.popup_reason);

        String partnerName = selectedPartner.getString("displayName");
        String partnerPkgName = selectedPartner.getString("package");

        // Of the popup layout, only the main text and the clickable "next" sub-text stay visible.
        popupTitle.setVisibility(View.GONE);
        popupSubText.setVisibility(View.VISIBLE);
        popupInfoText.setVisibility(View.GONE);
        popupText.setVisibility(View.VISIBLE);
        popupReason.setVisibility(View.GONE);

        popupText.setText(getString(R.string.popup_text2, partnerName));
        popupSubText.setText(R.string.next);

        AlertDialog dialog = alertDialogBuilder.create();
        // Requested before show(), since window features must be set before the dialog installs
        // its content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        popupSubText.setOnClickListener(new NextButtonListener(this, partnerPkgName, dialog));

        dialog.show();
        Window window = dialog.getWindow();
        // Clears the window background so only the popup layout's own background shows.
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    final void startWalletRecharge() {

        logger.log.info("Invoking wallet apps");
        // Without a plan, both the plan id and the plan are passed as null.
        Json planIdJson = (planJson != null) ? planJson.optJson("planId") : null;
        String pkg = selectedPartner.getString("package");
        // The returned id is kept so onMuResponse can recognise the recharge entry response.
        rechReqId = logger.ui.rechargeMonitor.createNewRecharge(logger, this, number, opCode, crCode, pkg
                , amountRupee, planIdJson, planJson, source, quickRecharge);
    }

    void onPartnerSelected(View selectedView) {
        GridView partners = (GridView) rootView.findViewById(R.id.pay_apps);

        // color deselection and removing selection of prev selection
        if (logger.string.isNotBlank(selectedAppTag)) {
            logger.log.info("Deselect viewTag: {}", selectedAppTag);
            View prevTaggedView = partners.findViewWithTag(selectedAppTag);
            prevTaggedView.setBackgroundColor(logger.screen.getColor(R.color.colorSecondaryAccent));
        }

        // color selection
        selectedView.setBackgroundColor(logger.screen.getColor(R.color.colorAccent));
        selectedAppTag = (String) selectedView.getTag();
        logger.log.info("Selected viewTag: {}", selectedAppTag);
    }
}
