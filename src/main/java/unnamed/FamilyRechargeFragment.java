/*
 * Shows a family recharge screen: a quick recharge form card, then one card listing each family
 * connection with its reminder, suggested plans and last recharges. loadData sends a request whose
 * result reaches onDataLoaded, which stores the reminders array and subscriber role and subscribes
 * to new-recharge events. paintUI builds the cards from those fields, so it relies on onDataLoaded
 * having run first. Responses to the reload, dismiss and operator/circle requests are routed by
 * request id in onMuResponse. A contact picked through the picker goes into the quick recharge
 * form, or waits in pendingNumber until that form exists, while the ad placement created in
 * paintUI follows the selection and lifecycle callbacks.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import in.zalridor.bi.ui.base.BasicBaseActivity;
import in.zalridor.bi.ui.reusable.customview.MuRectangularView;
import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.Arrays;

public final class FamilyRechargeFragment extends MuFragment3 {

    /**
     * One environment object shared by every instance of this fragment. Logging, screen helpers,
     * the event bus and requests all go through it, and getMu returns it.
     */
    public static final MuEnvironment __ = MuEnvironment.get("FamilyFragment");

    /**
     * Entries read from "rechargeNReminder". It stays null until onDataLoaded runs, and
     * addRechargeCards calls isEmpty on it without a null check.
     */
    JsonArray rechargeReminders;
    private Json reminderStatus;
    private ViewGroup cardContainer;
    /**
     * Number picked from contacts while no form existed. addQuickRechargeCard passes it to
     * applyNumber on every repaint, and it may be null.
     */
    private String pendingNumber;
    /**
     * Replaced by a new form on every paintUI, so the earlier form and its state are dropped.
     */
    private RechargeForm quickRechargeHelper;

    /**
     * Set when a native ad load is asked for in onMuSelect, and cleared only in onMuDestroy.
     */
    private boolean adLoaded;
    ViewGroup extraContainer;
    /**
     * Ids of the last reload and dismiss requests. onMuResponse compares incoming ids with these
     * to know which request answered.
     */
    private int reloadReqId, dismissReqId;

    /**
     * Request whose successful response carries "opCrInfo", which is restored into the quick
     * recharge form.
     */
    int opCrReqId;
    /**
     * Derived from the "connRole" global setting, which must be a String or null because of the
     * cast.
     */
    private SubscriberRole role;

    @Override
    public String getPageTitle() {
        return __.screen.getString(R.string.quick_recharge_title);
    }

    @Override
    public String getAoiScreenName() {
        return "fml";
    }


    @Override
    public MuEnvironment getMu() {
        return __;
    }

    public static FamilyRechargeFragment newInstance() {
        return new FamilyRechargeFragment();
    }

    @Override
    public void loadData() {
        __.log.debug("loadData {} {}", this, getActivity());
        // The returned id is kept in the inherited dataLoadReqId. This method is also called again
        // on new-recharge events and after a reload or dismiss succeeds.
        dataLoadReqId = __.ui.umbrella.getFamilyFragmentData(__, this, 30, 2, 2);
    }

    @Override
    public void onDataLoaded(Json inputJson) {

        __.log.debug("onDataLoaded {}", inputJson);

        Json familyFragmentData = inputJson.optJson("familyFragmentData");

        // Must end up non-null, because addRechargeCards dereferences it during paintUI.
        rechargeReminders = familyFragmentData.optNewJsonArray("rechargeNReminder");
        reminderStatus = familyFragmentData.optNewJson("ReminderStatus");

        // Subscribes on each successful load. onMuEvent reacts to this id by calling loadData, and
        // onDataLoadFailed and onMuDestroy unsubscribe.
        __.eventBus.subscribe(this, "RechargeMonitor.NewRechargeForOther.EventId");

        role = SubscriberRole.getRole((String) __.app.getGlobalSetting("connRole"));
    }

    @Override
    public String getFragmentTag() {
        return "Screen.Landing.Family.Tag";
    }

    @Override
    public void onMuSelect() {
        // An ad is only loaded once paintUI has created the manager. The ad goes into
        // cardContainer, after the cards already in it.
        if (muAdManager != null) {
            adLoaded = true;
            muAdManager.loadNativeAdvanced(cardContainer, 1);

        }
    }

    @Override
    public void onMuResume() {
        // Destroys a loaded ad on resume but keeps the manager, unlike onMuUnSelect, which also
        // drops it.
        if (adLoaded & muAdManager != null) {
            muAdManager.destroyAd();
        }
    }

    @Override
    public void paintUI() {

        __.log.debug("paintUI");

        // Clearing first stops a repaint after a reload from stacking a second set of cards.
        cardContainer.removeAllViews();

        // The quick recharge card is always the first child and the entries card comes after it.
        // The ad manager created in between replaces any earlier one.
        addQuickRechargeCard();
        muAdManager = PlacementAdLoader.create(activity, "pl_recharge");

        addRechargeCards();
    }

    @Override
    public void onDataLoadFailed(ResponseCode rc) {
        // Undoes the subscription made in onDataLoaded, so a failed load does not keep listening
        // for recharge events.
        __.eventBus.unsubscribe(this, "RechargeMonitor.NewRechargeForOther.EventId");
    }

    @Override
    public void onMuCreate(Bundle savedState) {
        super.onMuCreate(savedState);
    }

    @Override
    public View onMuCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {

        View rootView = super.onMuCreateView(inflater, container, savedState);

        // Inflated against the inherited containerContent without attaching, then added
        // explicitly. cardContainer must be found here because paintUI uses it.
        View contentView = inflater.inflate(R.layout.fragment_recharge_reminders, containerContent, false);
        cardContainer = (ViewGroup) contentView.findViewById(R.id.cardContainer);
        containerContent.addView(contentView);
        return rootView;
    }

    @Override
    public void onMuStart() {
        super.onMuStart();
        if (muAdManager != null) {
            muAdManager.startTimer();
        }
    }

    @Override
    public void onMuStop() {
        if (muAdManager != null) {
            muAdManager.stopTimer();
        }
        super.onMuStop();
    }

    @Override
    public void onMuDestroy() {

        if (muAdManager != null) {
            muAdManager.destroyAd();
            adLoaded = false;
            muAdManager = null;
        }

        __.eventBus.unsubscribe(this, "RechargeMonitor.NewRechargeForOther.EventId");
        super.onMuDestroy();
    }

    @Override
    public void onMuActivityResult(int reqCode, int resultCode, Intent data) {

        __.log.trace("{} {} {}", reqCode, resultCode, data);

        // 1001 is the request code used by openContactPicker.
        if (reqCode == 1001 && resultCode == Activity.RESULT_OK) {

            Uri contactData = data.getData();
            String[] columnsToSelect = {ContactsContract.CommonDataKinds.Phone.NUMBER};

            // Asks only for the number column of the picked phone row.
            Cursor cursor = getContext().getContentResolver().query(contactData, columnsToSelect, null, null, null);

            // A null cursor or a cursor with no rows leads to the toast instead.
            if (cursor != null && cursor.moveToFirst()) {

                int columnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                String number = cursor.getString(columnIndex);
                __.log.debug("Selected number {} {}", number, dataLoadReqId);

                if (quickRechargeHelper == null) {
                    // Kept until the quick recharge card is created
                    pendingNumber = number;
                } else {
                    quickRechargeHelper.onContactSelected(number);
                }

                cursor.close();

            } else {
                __.screen.showToast("Could not select this phone number");
            }
        }
    }

    @Override
    protected void onMuEvent(String eventId, Json eventData) {
        __.log.trace(eventId, eventData);
        switch (eventId) {
            case "RechargeMonitor.NewRechargeForOther.EventId":
                // A recharge made for someone else reloads the data so the entries reflect it.
                loadData();
                break;
            default:
                super.onMuEvent(eventId, eventData);
        }
    }

    @Override
    protected void onMuResponse(int reqId, ResponseCode rc, Json response, boolean isDialog) {

        __.log.trace("onMuResponse - {}, {}, {}", reqId, rc, response);

        // Any failure goes to the base handling, whatever the request id.
        if (rc != ResponseCode._SUCCESS_) {
            super.onMuResponse(reqId, rc, response, isDialog);
            return;
        }

        // After a reload or a dismissed reminder, the data is fetched again so the list matches
        // the server state.
        if (reqId == reloadReqId
                || reqId == dismissReqId) {
            loadData();

        } else if (reqId == opCrReqId) {
            // opCrInfo is applied to the form created in the last paintUI.
            __.asserT(quickRechargeHelper != null, "QuickRechargeHelper can not be null");
            Json opCrInfo = response.optJson("opCrInfo");

            quickRechargeHelper.restoreState(opCrInfo);

        } else {
            super.onMuResponse(reqId, rc, response, isDialog);
        }
    }

    @Override
    public void onMuUnSelect() {
        // Drops the manager, so onMuSelect loads nothing until the next paintUI creates one.
        // adLoaded stays true.
        if (adLoaded && muAdManager != null) {
            muAdManager.destroyAd();
            muAdManager = null;
        }

        // Hides the keyboard that the quick recharge mobile field may have opened.
        if(quickRechargeHelper != null && quickRechargeHelper.mobileField != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(quickRechargeHelper.mobileField.getWindowToken(), 0);
        }
    }

    private void addQuickRechargeCard() {

        quickRechargeHelper = new RechargeForm(this, getContext());
        // Fills the new form with a number picked before it existed, if any.
        quickRechargeHelper.applyNumber(pendingNumber);
        View cardLayout = quickRechargeHelper.getCardView();
        __.asserT(cardLayout != null, "qr card can not be null");
        cardContainer.addView(cardLayout);
    }

    private void addRechargeCards() {

        // With no entries, the family card is not added at all.
        if (rechargeReminders.isEmpty()) {
            return;
        }

        View cardLayout = __.screen.getCardLayout(getContext(), R.layout.card_recharge_entries, getString(R.string.recharges_for_family));
        ViewGroup rechargeEntriesContainer = (ViewGroup) cardLayout.findViewById(R.id.rechargeEntriesContainer);

        // The raw array is cast to Iterable<Json>, so every element must be a Json.
        for (Json rechargeEntry : (Iterable<Json>) rechargeReminders) {
            addRechargeEntry(rechargeEntry, rechargeEntriesContainer);
        }

        cardContainer.addView(cardLayout);
    }

    private void addRechargeEntry(Json rechargeEntry, ViewGroup rechargeEntriesContainer) {

        __.log.trace("rch entry: {}", rechargeEntry);

        // Missing keys fall back to false or null, and later steps check for blank values.
        boolean isDependent = rechargeEntry.optBoolean("isDependent", false);
        String number = rechargeEntry.optString("number", null);
        String connectionName = rechargeEntry.optString("connName", null);
        String virtualNumber = rechargeEntry.optString("vNumber", null);
        String operator = rechargeEntry.optString("operator", null);
        String circle = rechargeEntry.optString("circle", null);
        Json reminder = rechargeEntry.optNewJson("reminder");
        JsonArray oldRecharges = rechargeEntry.optNewJsonArray("recharges");

        View rechargeEntryLayout = View.inflate(getContext(), R.layout.layout_recharge_entry, null);
        View reminderContainer = rechargeEntryLayout.findViewById(R.id.reminderContainer);
        TextView nameTextView = (TextView) reminderContainer.findViewById(R.id.nameTextView);
        TextView subtitleTextView = (TextView) reminderContainer.findViewById(R.id.subtitleTextView);
        TextView rechargeDueDate = (TextView) reminderContainer.findViewById(R.id.rechargeDueDate);

        bindEntryText(nameTextView, subtitleTextView, isDependent, number, connectionName, virtualNumber, operator, circle);

        // Contact photos are looked up only for non-blank numbers. Otherwise the default image is
        // shown.
        Bitmap contactPhoto = __.string.isNotBlank(number) ? PhoneContact.get(number).getPhotoThumbnail() : null;

        if (contactPhoto == null) {
            reminderContainer.findViewById(R.id.defaultImageView).setVisibility(View.VISIBLE);
        } else {
            ImageView imageViewContact = (ImageView) reminderContainer.findViewById(R.id.contactImage);
            imageViewContact.setVisibility(View.VISIBLE);
            // The thumbnail is cropped to a circle before display.
            contactPhoto = __.screen.getCircularThumbnail(contactPhoto);
            imageViewContact.setImageBitmap(contactPhoto);
        }

        View suggestionTextView = rechargeEntryLayout.findViewById(R.id.suggestionTextView);
        View closeTextView = rechargeEntryLayout.findViewById(R.id.closeTextView);
        View suggestedPlansLayout = rechargeEntryLayout.findViewById(R.id.suggestedPlansLayout);
        View openPlanBrowser = rechargeEntryLayout.findViewById(R.id.openPlanBrowser);
        View oldRechargePlansContainer = rechargeEntryLayout.findViewById(R.id.oldRechargePlans);

        // Dependent entries hide the suggestion text and plan browser. The due date and dismiss
        // action appear only when a reminder is present, while suggested plans are always laid
        // out, even if the list is empty.
        if (isDependent) {

            suggestionTextView.setVisibility(View.GONE);
            openPlanBrowser.setVisibility(View.GONE);

            String reminderPk = reminder.optString("key", null);
            // The category is only read in addSuggestedPlans when at least one suggestion exists,
            // so a missing category with no suggestions is not dereferenced.
            PlanCategory planCategory = (PlanCategory) reminder.opt("suggestionCategory");
            JsonArray suggestionsArray = reminder.optJsonArray("suggestions", new JsonArray());

            if (!reminder.isEmpty()) {
                rechargeDueDate.setVisibility(View.VISIBLE);
                bindDismissAction(closeTextView, reminderPk);
            }

            addSuggestedPlans(suggestionsArray, suggestedPlansLayout, number, operator, circle, planCategory);

        } else {
            // Non-dependent entries bind the plan browser with the same arguments whatever the
            // subscriber role.
            if (role != SubscriberRole.DEPENDENT) {
                bindOpenPlan(openPlanBrowser, number, operator, circle);
            } else {
                bindOpenPlan(openPlanBrowser, number, operator, circle);
            }
        }

        // Past recharges are shown for dependent and non-dependent entries alike.
        addOldRecharges(oldRecharges, oldRechargePlansContainer, number, operator, circle);

        rechargeEntryLayout.findViewById(R.id.divider).setVisibility(View.GONE);

        // The tags store a collapsed flag and the whole entry layout on the clickable header, and
        // the toggle listener receives this fragment.
        reminderContainer.setTag(R.id.isExpanded, false);
        reminderContainer.setTag(R.id.rechargeLayout, rechargeEntryLayout);
        reminderContainer.setOnClickListener(new ReminderToggleListener(FamilyRechargeFragment.this));

        rechargeEntriesContainer.addView(rechargeEntryLayout);
    }

    private void bindDismissAction(View view, final String reminderPk) {
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new DismissReminderListener(FamilyRechargeFragment.this, reminderPk));
    }

    /**
     * Called with a reminder key. A blank key logs an error and sends nothing. Otherwise the
     * request id goes into dismissReqId, so a successful reply reloads the data.
     */
    void dismissReminder(String reminderPk) {
        __.log.debug("Came to dismiss reminder with pk {}", reminderPk);

        if (__.string.isBlank(reminderPk)) {
            __.log.error("Can not dismiss reminder with pk null");
            return;
        }

        dismissReqId = __.ui.people.dismissReminderAtPrincipal(__, FamilyRechargeFragment.this, reminderPk);
    }

    private void bindOpenPlan(View openPlanBrowser, String number, String operator, String circle) {

        openPlanBrowser.setVisibility(View.VISIBLE);
        // The listener sits on viewAllButton inside the browser view, not on the browser view
        // itself.
        openPlanBrowser.findViewById(R.id.viewAllButton).setOnClickListener(new OpenPlanBrowserListener(FamilyRechargeFragment.this, number, operator, circle));

    }

    /**
     * The first suggestion fills amount1 and every later one fills amount2. With three
     * suggestions, amount2 ends up showing the third, with the third's listener. A suggestion
     * without "rc" shows "Rs " followed by Integer.MIN_VALUE.
     */
    private void addSuggestedPlans(JsonArray suggestionsArray, View suggestedPlansView, String number, String operator, String circle, PlanCategory planCategory) {

        suggestedPlansView.setVisibility(View.VISIBLE);

        int i = 0;

        for (Json suggestion : (Iterable<Json>) suggestionsArray) {
            __.log.trace("Suggested plan: {}", suggestion);
            int rc = suggestion.optInt("rc", Integer.MIN_VALUE);

            int resId = (i == 0) ? R.id.amount1 : R.id.amount2;
            MuRectangularView suggestionTextView = (MuRectangularView) suggestedPlansView.findViewById(resId);
            suggestionTextView.setVisibility(View.VISIBLE);
            String text = "Rs " + rc;

            suggestionTextView.setText(text);

            suggestionTextView.setOnClickListener(new SuggestionClickListener(FamilyRechargeFragment.this, number, suggestion, operator, circle));

            i++;
        }

        // The title needs planCategory, so it is only set when at least one suggestion was shown.
        if (i > 0) {
            String categoryName = getString(planCategory.strIdName);
            __.screen.setText(suggestedPlansView, R.id.suggestionTitle, getString(R.string.suggested_desc, categoryName));
        }
        // The icon's view-all listener is bound even when there are no suggestions.
        suggestedPlansView.findViewById(R.id.suggestionTextIcon).setOnClickListener(new ViewAllPlansListener(FamilyRechargeFragment.this, operator, circle, number));
    }

    private void addOldRecharges(JsonArray oldRecharges, View oldRechargePlansContainer, String number, String operator, String circle) {
        oldRechargePlansContainer.setVisibility(View.VISIBLE);

        TextView oldRechargesTextView = (TextView) oldRechargePlansContainer.findViewById(R.id.oldRechargesTextView);
        // last_recharges is formatted with an empty argument, giving a heading with no count or
        // name.
        oldRechargesTextView.setText(getString(R.string.last_recharges, ""));

        TextView oldRecharge1 = (TextView) oldRechargePlansContainer.findViewById(R.id.oldRecharge1);
        TextView oldRecharge2 = (TextView) oldRechargePlansContainer.findViewById(R.id.oldRecharge2);

        // One listener serves both entries. Each view is tagged with its own recharge Json under
        // rechargeLayout so the click can tell them apart.
        OldRechargeClickListener oldRechargeClickListener = new OldRechargeClickListener(FamilyRechargeFragment.this, number, operator, circle);

        int rechargeCount = oldRecharges.size();

        // With no past recharges, the whole section is hidden again.
        if (rechargeCount == 0) {
            oldRechargePlansContainer.setVisibility(View.GONE);

        } else if (rechargeCount == 1) {

            // opt falls back to an empty Json, which formatRechargeAmount then reads as a missing
            // amount.
            Json oldRecharge = (Json) oldRecharges.opt(0, new Json());

            oldRecharge1.setVisibility(View.VISIBLE);
            oldRecharge1.setText(formatRechargeAmount(oldRecharge));
            oldRecharge1.setTag(R.id.rechargeLayout, oldRecharge);
            oldRecharge1.setOnClickListener(oldRechargeClickListener);

        } else if (rechargeCount == 2) {

            Json oldRecharge1Json = (Json) oldRecharges.opt(0, new Json());
            Json oldRecharge2Json = (Json) oldRecharges.opt(1, new Json());

            oldRecharge1.setVisibility(View.VISIBLE);
            oldRecharge1.setText(formatRechargeAmount(oldRecharge1Json));
            oldRecharge1.setTag(R.id.rechargeLayout, oldRecharge1Json);
            oldRecharge1.setOnClickListener(oldRechargeClickListener);

            oldRecharge2.setVisibility(View.VISIBLE);
            oldRecharge2.setText(formatRechargeAmount(oldRecharge2Json));
            oldRecharge2.setTag(R.id.rechargeLayout, oldRecharge2Json);
            oldRecharge2.setOnClickListener(oldRechargeClickListener);
        }
    }

    /**
     * Opens the number-entry dialog for a chosen plan. The dialog targets this fragment with
     * request code 0 and is shown on the activity's support fragment manager under the tag
     * "AskNumberDialog".
     */
    void showAskNumberDialog(Json plan,
                                     String connectionName,
                                     String virtualNumber,
                                     String source,
                                     boolean isOldRecharge) {

        AskNumberDialog askNumberDialog = AskNumberDialog.newInstance(plan, connectionName, virtualNumber, source, isOldRecharge);

        askNumberDialog.setTargetFragment(this, 0);
        askNumberDialog.show(getActivity().getSupportFragmentManager(), "AskNumberDialog");
    }

    private String formatRechargeAmount(Json oldRecharge) {
        // The amount is printed as a double, so an rc of 149 shows as "Rs 149.0". A missing rc
        // prints -Double.MAX_VALUE.
        double rechargeAmount = oldRecharge.optDouble("rc", -Double.MAX_VALUE);
        return "Rs " + rechargeAmount;
    }

    private void bindEntryText(TextView nameTextView,
                               TextView subTextView,
                               boolean isDependent,
                               String number,
                               String connectionName,
                               String virtualNumber,
                               String operator,
                               String circle) {

        // For a non-dependent entry, the title is the contact name with the number as subtitle. If
        // the contact has no name, the number becomes the title and the subtitle is hidden.
        if (!isDependent) {

            String name = PhoneContact.get(number).getName();
            if (__.string.isBlank(name)) {
                subTextView.setVisibility(View.GONE);
                nameTextView.setText(number);
            } else {
                nameTextView.setText(name);
                subTextView.setText(number);
            }

        } else {

            // For a dependent entry, the title prefers the connection name, adding ", " and the
            // number when one exists ("Home" with number N gives "Home, N"). It then falls back to
            // the number, and finally to the virtual number.
            if (__.string.isNotBlank(connectionName)) {

                String title = connectionName;

                if (!__.string.isBlank(number)) {
                    title += ", " + number;
                }

                nameTextView.setText(title);

            } else if (__.string.isNotBlank(number)) {

                nameTextView.setText(number);

            } else {

                nameTextView.setText(virtualNumber);
            }

            // Dependent entries always show the operator and circle names as subtitle.
            String details = Operator.getUiOperatorName(operator) + ", " + Circle.getCircleName(circle);
            subTextView.setText(details);
        }
    }

    final void openContactPicker() {

        // Restricting the picker to phone rows makes the returned Uri point at a row with the
        // NUMBER column read in onMuActivityResult.
        Intent contactPickIntent = new Intent(Intent.ACTION_PICK);
        contactPickIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(contactPickIntent, 1001);
    }

    /**
     * If the group needs a rationale, a yes/no dialog is shown and both listeners get a bundle
     * with "perm_group" set to the group's event name. Otherwise the group's permissions are
     * requested directly, and the result arrives in onRequestPermissionsResult.
     */
    void requestPermissionRationale(final PermissionGroup permissionRequest) {

        final BasicBaseActivity activity = (BasicBaseActivity) getActivity();

        if (permissionRequest.shouldShowRationale(activity)) {

            final Bundle bundl = new Bundle(1);
            String aoiRequestStr = SimCallUtils.getAoiName(permissionRequest.toString());
            bundl.putString("perm_group", aoiRequestStr);

            new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                    .setMessage(permissionRequest.rationalStr)
                    .setPositiveButton(getString(R.string.yes), new RationalePositiveListener(FamilyRechargeFragment.this, activity, bundl, permissionRequest))
                    .setNegativeButton(getString(R.string.no), new RationaleNegativeListener(FamilyRechargeFragment.this, activity, bundl))
                    .create().show();

        } else {

            requestPermissions(permissionRequest.groupPermissions, permissionRequest.reqCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        __.log.info("reqCode:{} perm:{} grantResult:{}", requestCode, __.array.toString(permissions), Arrays.toString(grantResults));

        PermissionGroup permissionRequest = PermissionGroup.getByRequestCode(requestCode);

        // Only the first result is checked. An empty result array (an interrupted request) changes
        // nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {

            // A denial that still allows a rationale shows the CONTACTS rationale again, whatever
            // group the request code named. Otherwise a denial toast is shown.
            if (permissionRequest.shouldShowRationale(getActivity())) {

                requestPermissionRationale(PermissionGroup.CONTACTS);

            } else {

                __.screen.showToast(R.string.contact_permis_denied);
            }

        } else if (grantResults.length > 0) {

            // On a grant, the group is posted as "Permission.EventId" before the contact picker
            // opens.
            Json permissionEventData = new Json();
            permissionEventData.put("group", permissionRequest);
            __.eventBus.post(__, "Permission.EventId", permissionEventData);
            openContactPicker();
        }
    }

}
