/*
 * Shows and edits the settings page for one SIM, chosen by the serial passed to newInstance and
 * stored in the fragment arguments. bindViews fills the header from the SIM's JSON state and then
 * asks for the SIM's active accounts. Each answer comes back through onMuResponse as an integer
 * request id, which is matched against the id fields and the two tag maps to decide which rows to
 * build or fill. Prepaid SIMs get a MAIN row and DATA rows straight away. Postpaid SIMs first wait
 * for both postpaid entries, then get two due rows plus DATA rows. Bus events for this SIM trigger
 * either a full rebind or a debounced reload of the account list.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Spannable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.zalridor.mu.ds.Json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lifecycle order matters: onMuCreate loads simState before onMuCreateView calls bindViews, and
 * every later step reads simState and rootView.
 */
public final class SimSettingsFragment extends MuFragment3 {

	/**
	 * Id of a request whose failure shows an error toast and whose success is ignored by
	 * onMuResponse.
	 */
	int errorRequestId;
	/**
	 * Ids of the call-count request, the debounced repaint task and the active-accounts request;
	 * each is overwritten by the latest call that issues it.
	 */
	private int balanceRequestId, repaintTaskId, activeAccountsRequestId;
	/**
	 * Responses for delayedRequestId and noopRequestId are received and deliberately ignored in
	 * onMuResponse.
	 */
	int delayedRequestId, unbilledDueRequestId, outstandingBillRequestId, noopRequestId;
	/**
	 * JSON state of this SIM; the keys read here are "op", "cir", "number" and "postpaid".
	 */
	Json simState;
	boolean postpaid;
	/**
	 * The last postpaid entries received; renderPostpaidRows draws nothing until both are
	 * non-null.
	 */
	private Json unbilledDueEntry, outstandingBillEntry;
	private View rootView;
	/**
	 * Latest active-accounts list; addAccountRows sorts and splits a copy so this list stays
	 * whole.
	 */
	private List accounts;
	/**
	 * Both map a request id to the view tag of the row waiting for that answer: pullEntryTags
	 * holds account keys, ussdEntryTags holds AccountType values.
	 */
	private Map pullEntryTags, ussdEntryTags;
	/**
	 * Set in newInstance and again from the arguments in onMuCreate.
	 */
	String simSerial;

	/**
	 * Shared environment for this screen; every service call (bus, screen, app settings, requests)
	 * goes through it.
	 */
	public static final MuEnvironment __ = MuEnvironment.get("SimSettingsFragment");

	/**
	 * The serial goes into the arguments Bundle as well as the field, because Android rebuilds
	 * fragments with the no-argument constructor and only the arguments survive.
	 */
	public static SimSettingsFragment newInstance(String simSerial) {
		SimSettingsFragment fragment = new SimSettingsFragment();
		fragment.simSerial = simSerial;

		Bundle args = new Bundle(1);
		args.putString("simSerial", simSerial);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public String getPageTitle() {
		// Each SIM page gets its title from its own serial.
		return __.screen.getSimTitleForSerial(simSerial);
	}

	@Override
	public Bundle getAoiScreenInitState() {
		// Carries the SIM's display name under "sim_type", the same key that logAction adds to
		// every logged action.
		Bundle bundle = new Bundle(1);
		bundle.putString("sim_type", SimCallUtils.getAoiSimName(simSerial));
		return bundle;
	}

	/**
	 * Left empty: page data is not loaded here but requested from bindViews.
	 */
	@Override
	public void loadData() {}

	@Override
	public void onDataLoaded(Json uiState) {}

	@Override
	public void paintUI() {}

	@Override
	public void onDataLoadFailed(ResponseCode responseCode) {
		// Only a toast is shown; the page keeps whatever views it already has.
		__.screen.showToast("Could not load page data");
	}

	@Override
	public String getFragmentTag() {
		// The serial is part of the tag, so the pages of two SIMs get distinct fragment tags.
		return "Screen.Settings.SimSettings." + simSerial;
	}

	@Override
	public MuEnvironment getMu() {
		return __;
	}

	@Override
	public void onMuCreate(Bundle bundle) {
		super.onMuCreate(bundle);

		// Reads the serial back from the arguments so a recreated fragment still knows its SIM;
		// pullEntryTags and ussdEntryTags are created here, before any request can use them.
		simSerial = getArguments().getString("simSerial");
		pullEntryTags = new HashMap();
		ussdEntryTags = new HashMap();
		// Looked up once here; it is fetched again only when a SimUpdated event names this serial.
		simState = __.ui.uiState.findVaadukaSimBySerial(simSerial);
	}

	@Override
	public View onMuCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
		// bindViews needs rootView, so the inflate must come before it.
		rootView = inflater.inflate(R.layout.fragment_settings_sim, container, false);

		bindViews();
		// These events are unsubscribed in onMuDestroyView, together with UPDATE_GLOBAL_SETTING,
		// which bindViews subscribes to for one operator.
		__.eventBus.subscribe(this,
				"UiEvent.SimUpdated.EventId", "Vaaduka.AccountNew.eventId", "Vaaduka.AccountUpdated.eventId",
				"Vaaduka.AccountRemoved.eventId", "PostpaidUssdUpdated.EventId");
		return rootView;
	}

	private void bindViews() {
		// Fills the header from simState and ends with the active-accounts request that starts the
		// row building; it runs again on SimUpdated and on global-setting events.
		RelativeLayout simLayout = (RelativeLayout) rootView.findViewById(R.id.SIMDetailsLayout);
		TextView titleText = (TextView) rootView.findViewById(R.id.TitleText),
				textLabel = (TextView) rootView.findViewById(R.id.Label),
				textValue = (TextView) rootView.findViewById(R.id.TextValue);

		// A missing "postpaid" key counts as prepaid.
		postpaid = simState.optBoolean("postpaid", false);
		String opCode = simState.getString("op");

		// For the operator matched here the page shows the prime indicator and no plan switch. The
		// indicator is on when the shared global setting holds this SIM's serial.
		if (__.string.equals(opCode, Operator.RELIANCE_JIO.opCode)) {
			View primeLayout = rootView.findViewById(R.id.jioPrimeIndicatorLayout);
			primeLayout.setVisibility(View.VISIBLE);
			String jioPrimeSimSerial = (String) __.app.getGlobalSetting("jioPrimeSimSerial");
			boolean isOnPrime = __.string.equals(simSerial, jioPrimeSimSerial);
			__.log.debug("IsOnPrime {}", isOnPrime);

			TextView txtJioPrime = (TextView) primeLayout.findViewById(R.id.jioPrimeIndicatorText);
			// The enabled text appears only when the setting matches this serial; otherwise the
			// text is empty and the view is disabled.
			txtJioPrime.setText(isOnPrime ? getString(R.string.string_enabled) : "");
			txtJioPrime.setEnabled(isOnPrime);

			// The listener gets the state as it was at bind time; the UPDATE_GLOBAL_SETTING
			// subscription below makes a change redraw the page through bindViews.
			primeLayout.setOnClickListener(new JioSwitchClickListener(this, isOnPrime));
			__.eventBus.subscribe(this, "UPDATE_GLOBAL_SETTING");
		} else {
			// Every other operator gets the plan switch, shown as enabled while the SIM is
			// prepaid.
			View postpaidSwitch = rootView.findViewById(R.id.SwitchPlanLayout);
			postpaidSwitch.setVisibility(View.VISIBLE);

			TextView typeTextView = (TextView) postpaidSwitch.findViewById(R.id.switchPlanTypeText);
			typeTextView.setText(getString(R.string.set_default_plan));

			TextView planText = (TextView) postpaidSwitch.findViewById(R.id.switchPlanText);
			planText.setEnabled(!postpaid);
			planText.setText(postpaid ? "" : getString(R.string.string_enabled));

			// The click listener holds this fragment; showConfirmDisableDialog is one of its
			// possible targets.
			postpaidSwitch.setOnClickListener(new PreCheckClickListener(this));
		}

		// With a non-blank number the title switches to the saved-number text and shows the
		// formatted number; otherwise the value view is hidden and the "not saved" label is shown.
		String simCallNumber = simState.optString("number", null);
		if (__.string.isNotBlank(simCallNumber)) {
			simCallNumber = SimCallUtils.getUiContactNumber(simCallNumber);
			titleText.setText(getString(R.string.sim_call_number));
			textValue.setVisibility(View.VISIBLE);
			textValue.setText(simCallNumber);
			textLabel.setText(getString(R.string.saved));
		} else {
			titleText.setText(getString(R.string.sim_select_number));
			textValue.setVisibility(View.GONE);
			textLabel.setText(getString(R.string.not_saved));
		}
		// Tapping the number block leads to showNumberDialog through SimIdnClickListener.
		simLayout.setOnClickListener(new SimIdnClickListener(this));

		// Load the active accounts of this SIM
		activeAccountsRequestId = __.ui.vaaduka.getActiveAccounts(__, this, simSerial);
	}

	/**
	 * Flips the shared setting: if it holds another serial, or nothing, this SIM's serial is
	 * stored; if it already holds this serial it becomes "". For example, with the setting set to
	 * this SIM it ends up empty, so the indicator turns off on the next bind.
	 */
	final void toggleJioPrime() {
		String jioPrimeSerial = (String) __.app.getGlobalSetting("jioPrimeSimSerial");
		__.app.setGlobalSetting("jioPrimeSimSerial", __.string.notEquals(jioPrimeSerial, simSerial) ? simSerial : "");
	}

	@Override
	public void onMuDestroyView() {
		// Unsubscribes the same ids subscribed in onMuCreateView plus the one added in bindViews,
		// so no events reach a destroyed view tree.
		__.eventBus.unsubscribe(this,
				"UiEvent.SimUpdated.EventId", "Vaaduka.AccountNew.eventId", "Vaaduka.AccountUpdated.eventId",
				"Vaaduka.AccountRemoved.eventId", "PostpaidUssdUpdated.EventId",
				"UPDATE_GLOBAL_SETTING");
	}

	@Override
	protected void onMuEvent(String eventId, Json data) {
		__.log.trace("onEvent {} {}", eventId, data);
		// Event data is filtered by SIM serial, so events for other SIMs fall through without
		// effect.
		switch (eventId) {
			// A global setting change redraws the whole header, including the prime indicator.
			case "UPDATE_GLOBAL_SETTING": {
				bindViews();
				break;
			}
			// A SIM change reloads simState and the postpaid flag before rebinding; bindViews then
			// sends a new active-accounts request.
			case "UiEvent.SimUpdated.EventId": {
				String eventSimSerial = data.getString("simSerial");
				if (__.string.equals(simSerial, eventSimSerial)) {
					simState = __.ui.uiState.findVaadukaSimBySerial(eventSimSerial);
					postpaid = simState.optBoolean("postpaid", false);
					bindViews();
				}
				break;
			}
			case "Vaaduka.AccountNew.eventId": {
				// Account events carry the serial inside the "acc" object; only events for this
				// SIM schedule a repaint.
				String eventSimSerial = data.optNewJson("acc").optString("simSerial", null);
				if (__.string.equals(simSerial, eventSimSerial))
					scheduleRepaint();
				break;
			}
			case "Vaaduka.AccountUpdated.eventId": {
				String eventSimSerial = data.optNewJson("acc").optString("simSerial", null);
				if (__.string.equals(simSerial, eventSimSerial))
					scheduleRepaint();
				break;
			}
			case "Vaaduka.AccountRemoved.eventId": {
				String eventSimSerial = data.optNewJson("acc").optString("simSerial", null);
				if (__.string.equals(simSerial, eventSimSerial))
					scheduleRepaint();
				break;
			}
			case "PostpaidUssdUpdated.EventId": {
				// This event carries the serial at the top level, not inside "acc".
				String eventSimSerial = data.optString("simSerial", null);
				if (__.string.equals(simSerial, eventSimSerial))
					scheduleRepaint();
				break;
			}
			default:
				// Events not handled here go to the base class.
				super.onMuEvent(eventId, data);
		}
	}

	private void scheduleRepaint() {
		// Debounced under one task name, so a burst of account events within 25 ms leads to one
		// repaint. Its completion arrives in onMuResponse with repaintTaskId and reloads the
		// accounts.
		repaintTaskId = __.asyncBus.debounce(__, this, "SIM_SETTING_FRAG_REPAINT_TASK", 25L);
	}

	@Override
	protected void onMuResponse(int requestId, ResponseCode responseCode, Json params, boolean isDialog) {
		// On failure only errorRequestId shows a toast; every other failed request, including
		// those in the tag maps, goes to the base handler with isDialog forced to false.
		if (responseCode != ResponseCode._SUCCESS_) {
			if (requestId == errorRequestId)
				__.screen.showToast(R.string.error_string);

			else
				super.onMuResponse(requestId, responseCode, params, false);
			return;
		}

		// Pull-entry answers are found by scanning the map for the request id. The mapped value is
		// the account key that addAccountRow set as the row's tag, which bindAccountNumber uses to
		// find the row.
		for (Map.Entry ussdAccPullEntryReqId : (Iterable<Map.Entry>) pullEntryTags.entrySet())
			if ((Integer) ussdAccPullEntryReqId.getKey() == requestId) {
				String accType = (String) ussdAccPullEntryReqId.getValue();
				Json entryJsonUI = params.optNewJson("Entry");
				// An empty or missing "Entry" leaves the row showing its default text.
				if (null != entryJsonUI && !entryJsonUI.isEmpty())
					bindAccountNumber(accType, entryJsonUI);
				return;
			}

		// Answers to placeholder-row requests carry the list under "Entries", and the mapped value
		// is the AccountType value used as the row tag.
		for (Map.Entry ussdAccPrePullReqId : (Iterable<Map.Entry>) ussdEntryTags.entrySet())
			if ((Integer) ussdAccPrePullReqId.getKey() == requestId) {
				bindAccountGroup((String) ussdAccPrePullReqId.getValue(), params.optNewJsonArray("Entries"));
				return;
			}

		if (requestId == delayedRequestId) {
			// Do nothing
		}

		else if (requestId == repaintTaskId) {
			// The debounced repaint has fired: ask for the accounts again, which rebuilds the rows
			// through the next branch.
			activeAccountsRequestId = __.ui.vaaduka.getActiveAccounts(__, this, simSerial);
		}

		else if (requestId == this.activeAccountsRequestId) {
			// Stores the list and starts row building; for postpaid SIMs this sends two more
			// requests before any row appears.
			accounts = params.optNewJsonArray("accounts");
			requestPostpaidEntries();
		}

		else if (requestId == errorRequestId) {
			// do nothing
		}

		else if (requestId == this.balanceRequestId) {
			// Integer.MIN_VALUE marks a missing count and is shown as 0. For example, a response
			// without "mainUsagesSinceLastParsed" shows a call count of 0, while 7 shows 7.
			int entryCount = params.optInt("mainUsagesSinceLastParsed", Integer.MIN_VALUE);
			entryCount = entryCount == Integer.MIN_VALUE ? 0 : entryCount;
			showCallCount(entryCount);
		}

		else if (requestId == this.unbilledDueRequestId) {
			// Each postpaid answer stores its entry and tries to render. The fields keep their
			// values, so once both have arrived, either later answer re-renders.
			unbilledDueEntry = params.optNewJson("Entry");
			renderPostpaidRows();
		}

		else if (requestId == this.outstandingBillRequestId) {
			outstandingBillEntry = params.optNewJson("Entry");
			renderPostpaidRows();
		}

		else if (requestId == noopRequestId) {
			// do nothing
		}

		else
			super.onMuResponse(requestId, responseCode, params, false);
	}

	private void bindAccountGroup(String accountType, List entryList) {
		// Fills a placeholder row built by createEmptyAccountView, found by its AccountType value
		// tag.
		ViewGroup accountGroup = (ViewGroup) rootView.findViewWithTag(accountType);
		__.asserT(accountGroup != null, "View found null for Acc type: {}", accountType);

		TextView accountTypeView = (TextView) accountGroup.findViewById(R.id.AccountTypeView),
				accountLabelView = (TextView) accountGroup.findViewById(R.id.AccountLabelView),
				accountNumberView = (TextView) accountGroup.findViewById(R.id.AccountNumberView);

		accountTypeView.setVisibility(View.GONE);
		accountLabelView.setText(R.string.saved);

		// With no entries the row asks the user to set a number; otherwise it shows only the first
		// entry's number, while the click listener gets the whole list.
		if (entryList.size() == 0)
			accountNumberView.setText(R.string.set_number);
		else
			accountNumberView.setText(((Json) entryList.get(0)).getString("number"));

		accountGroup.setOnClickListener(new PreRecClickListener(this, accountType, entryList));
	}

	private void showCallCount(int callCount) {
		ViewGroup accountDetails = (ViewGroup) rootView.findViewById(R.id.liveCallDetailsPanel);
		// The panel is looked up from rootView; when it is missing, a bug report is raised and the
		// count is dropped.
		if (accountDetails == null) {
			__.codeBug(new ResponseBugException("liveView found null, call count: " + callCount));
			return;
		}
		TextView callCountTextView = (TextView) accountDetails.findViewById(R.id.parsedBalanceText);
		// The count fills the callCountPlaceHolder format string as text.
		callCountTextView.setText(__.app.getContext().getResources().getString(R.string.callCountPlaceHolder, String.valueOf(callCount)));
	}

	private void bindAccountNumber(String accountType, Json json) {
		ViewGroup accountGroup = (ViewGroup) rootView.findViewWithTag(accountType);
		// The row may already be gone after a rebuild, in which case the late answer is dropped.
		if (accountGroup == null) return;
		TextView accountNumberText = (TextView) accountGroup.findViewById(R.id.AccountNumberView);
		accountNumberText.setText(json.optString("number", null));
	}

	private void requestPostpaidEntries() {
		ViewGroup accountEntryList = (ViewGroup) rootView.findViewById(R.id.vibgyorEntryList);
		// Clears all rows before rebuilding. For postpaid SIMs the list stays empty until
		// renderPostpaidRows has both entries.
		accountEntryList.removeAllViews();

		if (!postpaid)
			addAccountRows(accountEntryList, false);

		else {
			// Two separate requests, one per entry type; renderPostpaidRows waits for both.
			String opCode = simState.optString("op", null);
			String circle = simState.optString("cir", null);

			unbilledDueRequestId = UssdManagerProxy.getDefault(__).getPostpaidEntry(__,
					this, opCode, circle, "UNBILLED_DUE");
			outstandingBillRequestId = UssdManagerProxy.getDefault(__).getPostpaidEntry(__,
					this, opCode, circle, "OUTSTANDING_BILL");
		}
	}

	private void addAccountRows(ViewGroup accountEntryList, boolean isPostpaid) {
		// Builds the MAIN row (prepaid only) and the DATA rows from the accounts list; the
		// operator matched here gets no rows.
		String opCode = simState.getString("op");

		if (__.string.equals(opCode, Operator.RELIANCE_JIO.opCode))
			return;

		// The list is sorted before extraction so the data rows come out in expiry order. MAIN and
		// DATA entries are removed from a copy of accounts, so the field keeps every type.
		List accounts = new ArrayList(this.accounts);
		Collections.sort(accounts, new SimSettingsExpiryComparator(this));

		List dataAccList = new ArrayList();

		// Walks the sorted copy and pulls MAIN and DATA accounts out. The index only moves forward
		// when nothing was removed, because removal shifts the next item into place. For [MAIN, X,
		// DATA], MAIN is removed at 0, X is skipped, and DATA is removed at 1. If several MAIN
		// accounts exist, the last one wins.
		Json mainAccount = null;
		int i = 0;
		while (i < accounts.size()) {
			AccountType accountType = (AccountType) ((Json) accounts.get(i)).opt("accountType");
			if (accountType == AccountType.MAIN)
				mainAccount = (Json) accounts.remove(i);

			else if (accountType == AccountType.DATA)
				dataAccList.add(accounts.remove(i));

			else
				++i;
		}

		// Postpaid pages leave out the MAIN row; their due rows are added first by
		// renderPostpaidRows.
		if (!isPostpaid)
			addAccountRow(accountEntryList, AccountType.MAIN, mainAccount);

		// Without DATA accounts one placeholder DATA row is added, so the section never vanishes.
		if (dataAccList.isEmpty())
			addAccountRow(accountEntryList, AccountType.DATA, null);

		else for (Json dataAccount : (List<Json>) dataAccList)
				addAccountRow(accountEntryList, AccountType.DATA, dataAccount);
	}

	private void addAccountRow(ViewGroup accountEntryList, AccountType accType, Json account) {
		// A null account means none of this type exists, so a placeholder row is added; it
		// requests candidate entries itself.
		if (account == null) {
			View accountView = createEmptyAccountView(accountEntryList, accType);
			accountEntryList.addView(accountView);
			return;
		}

		// The title comes from the account type plus its "subtypes" array.
		String accountTitle = AccountUtils.getTitle(accType,
				account.optNewJsonArray("subtypes"));
		View newEntryLayout = LayoutInflater.from(getContext())
				.inflate(R.layout.item_layout_accounts, accountEntryList, false);

		ViewGroup intialViewLayout = (ViewGroup) newEntryLayout.findViewById(R.id.AccountTypeSelector),
				accountDetails = (ViewGroup) newEntryLayout.findViewById(R.id.accountDetailsPanel),
				accountBalancePanel = (ViewGroup) newEntryLayout.findViewById(R.id.BalanceDetailsPanel),
				accountBillPanel = (ViewGroup) newEntryLayout.findViewById(R.id.liveCallDetailsPanel);

		TextView accountTitleView = (TextView) newEntryLayout.findViewById(R.id.AccountTypeView),
				accountLabelView = (TextView) newEntryLayout.findViewById(R.id.AccountLabelView),
				accountNumberView = (TextView) newEntryLayout.findViewById(R.id.AccountNumberView),
				refreshButton = (TextView) newEntryLayout.findViewById(R.id.RefreshButton),
				heading = (TextView) newEntryLayout.findViewById(R.id.Heading),
				infoTakenFrom = (TextView) newEntryLayout.findViewById(R.id.SubHeading),
				infoButton = (TextView) newEntryLayout.findViewById(R.id.infoButton);

		// The account key doubles as the row tag, which bindAccountNumber later finds through
		// pullEntryTags.
		String headingText = accountTitle + " " + getString(R.string.string_account),
				accountKey = account.optString("key", null);

		heading.setText(headingText);
		newEntryLayout.setTag(accountKey);

		//Setting up the initial state of sub layout
		accountBalancePanel.setVisibility(View.GONE);
		accountBillPanel.setVisibility(View.GONE);
		// Rows start collapsed with both panels hidden; bindPullEntry depends on this state.
		accountDetails.setTag("collapsed");

		String initialText;
		// Only MAIN rows get a refresh label and keep their details panel visible; DATA rows hide
		// the details panel entirely.
		if (accType == AccountType.MAIN) {
			refreshButton.setText(getString(R.string.menu_title_refresh_acc));
			initialText = getString(R.string.main_not_parsed);
		} else {
			accountDetails.setVisibility(View.GONE);
			initialText = getString(R.string.data_not_parsed);
		}

		infoTakenFrom.setText(initialText);
		// This is the account key just set as the tag, or null when the account has no "key".
		String currentViewState = (String) newEntryLayout.getTag();

		// request usage count and the pull entry of the account
		if (accType == AccountType.MAIN || accType == AccountType.DATA) {
			// The call-count request goes out only for rupee account types, and each one
			// overwrites balanceRequestId.
			if (accType.isRupeeAccount)
				balanceRequestId = __.ui.vaaduka.getMainUsagesSinceLastParsed(__,
						this, simSerial);

			intialViewLayout.setVisibility(View.VISIBLE);

			accountTitleView.setVisibility(View.GONE);
			accountLabelView.setText(R.string.saved);
			accountNumberView.setText(R.string.set_number);

			// The stored pull entry is fetched only when a non-blank key exists; until it arrives
			// the row shows the set-number prompt.
			String pullEntryKey = account.optString("pullEntryKey", null);
			if (__.string.isNotBlank(pullEntryKey)) {
				int requestId = __.ui.ussdManager.getUssdPullEntry(__, this, pullEntryKey);
				pullEntryTags.put(requestId, currentViewState);
			}

			// Tapping the selector opens the pull-entry flow for this account.
			intialViewLayout.setOnClickListener(new UssdPullClickListener(this, account));
		}

		// show parsed information, if any
		if (accType == AccountType.MAIN)
			bindPullEntry(newEntryLayout, account, accType, "");

		// setting onClick listener
		if (accType == AccountType.MAIN)
			newEntryLayout.setOnClickListener(new CollapseToggleClickListener(this, currentViewState, accountDetails,
					accountBalancePanel, accountBillPanel, infoButton));

		// Rows are added in call order, so MAIN comes before DATA.
		accountEntryList.addView(newEntryLayout);
	}

	private void renderPostpaidRows() {
		// Renders only when both postpaid entries are present.
		if (null == outstandingBillEntry || null == unbilledDueEntry)
			return;

		ViewGroup accountEntryList = (ViewGroup) rootView.findViewById(R.id.vibgyorEntryList);
		// Replaces all rows, so each render redraws the full list.
		accountEntryList.removeAllViews();

		// Outstanding bill first, unbilled due second, then the account rows built with isPostpaid
		// true.
		addPostpaidRow(accountEntryList, "bill_amount", outstandingBillEntry);
		addPostpaidRow(accountEntryList, "unbilled_due", unbilledDueEntry);

		addAccountRows(accountEntryList, true);
	}

	private void addPostpaidRow(ViewGroup accountEntryList, String accountType, Json entry) {
		View newEntryLayout = LayoutInflater.from(getContext())
				.inflate(R.layout.item_layout_accounts, accountEntryList, false);

		ViewGroup intialViewLayout = (ViewGroup) newEntryLayout.findViewById(R.id.AccountTypeSelector),
				accountDetails = (ViewGroup) newEntryLayout.findViewById(R.id.accountDetailsPanel);

		TextView accountTitleView = (TextView) newEntryLayout.findViewById(R.id.AccountTypeView),
				accountLabelView = (TextView) newEntryLayout.findViewById(R.id.AccountLabelView),
				accountNumberView = (TextView) newEntryLayout.findViewById(R.id.AccountNumberView),
				heading = (TextView) newEntryLayout.findViewById(R.id.Heading),
				subHeading = (TextView) newEntryLayout.findViewById(R.id.SubHeading);

		heading.setText(R.string.plan_details_selected);

		//Setting up the initial state of sub layout
		accountDetails.setVisibility(View.GONE);
		intialViewLayout.setVisibility(View.VISIBLE);

		accountTitleView.setVisibility(View.GONE);
		accountLabelView.setVisibility(View.VISIBLE);
		accountLabelView.setText(R.string.saved);

		String heading2, amountDue;

		// Both types read the amount from "number"; only the subheading differs.
		if (__.string.equals(accountType, "bill_amount")) {
			heading2 = getString(R.string.outstanding_bill);
			amountDue = entry.optString("number", null);
		} else {
			heading2 = getString(R.string.unbilled_due);
			amountDue = entry.optString("number", null);
			// The unbilled row hides the shared heading, so it shows once above the outstanding
			// bill row.
			heading.setVisibility(View.GONE);
		}

		subHeading.setText(heading2);

		// A blank or missing amount shows the set-number prompt instead.
		amountDue = !__.string.isNotBlank(amountDue) ? getString(R.string.set_number) : amountDue;
		accountNumberView.setText(amountDue);

		// setting onClick listener
		intialViewLayout.setOnClickListener(new PostRecClickListener(this, accountType));
		// Clicking the selector passes the type string on, and showDueInfoDialog uses the same
		// string to choose its title.
		accountEntryList.addView(newEntryLayout);
	}

	private View createEmptyAccountView(ViewGroup accountEntryList, AccountType accountType) {
		View newEntryLayout = LayoutInflater.from(getContext())
				.inflate(R.layout.item_layout_new_account, accountEntryList, false);
		ViewGroup accountSelectedLayout = (ViewGroup) newEntryLayout
				.findViewById(R.id.AccountTypeSelector);
		TextView accountTypeText = (TextView) newEntryLayout.findViewById(R.id.AccountTypetText),
				accountTypeSubtext = (TextView) newEntryLayout.findViewById(R.id.AccountTypeSubText);
		TextView accountTitleView = (TextView) accountSelectedLayout.findViewById(R.id.AccountTypeView),
				accountLabelView = (TextView) accountSelectedLayout.findViewById(R.id.AccountLabelView);
		// The AccountType value is the tag that the ussdEntryTags answer uses to find this row.
		newEntryLayout.setTag(accountType.value);

		// The request's prepaid flag is the inverse of the SIM's "postpaid" value.
		boolean isPrePaid = !simState.optBoolean("postpaid", false);

		String opCode = simState.optString("op", null),
				circle = simState.optString("cir", null);

		// Asks for entries matching this operator, circle and parser; the answer goes to
		// bindAccountGroup.
		int requestId = __.ui.ussdManager.getUssdPullEntries(__, this, isPrePaid, opCode,
				circle, accountType.parserName, new ArrayList());

		ussdEntryTags.put(requestId, (String) newEntryLayout.getTag());

		// Only MAIN gets the main label; every other type is labelled as data.
		String accountTypeTextString = getString(
				accountType == AccountType.MAIN ? R.string.main : R.string.data);
		accountTypeText.setText(accountTypeTextString + " " + getString(R.string.string_account));

		String accTypeTextString = getString(
				accountType == AccountType.MAIN ? R.string.main_not_parsed : R.string.data_not_parsed);

		accountTypeSubtext.setText(accTypeTextString);
		accountTitleView.setVisibility(View.GONE);
		accountLabelView.setText(R.string.saved);
		return newEntryLayout;
	}

	private void bindPullEntry(View accountGroup, Json accInfoUI, AccountType accountType, String entity) {
		ViewGroup accountDetails = (ViewGroup) accountGroup.findViewById(R.id.accountDetailsPanel),
				accountBalanceLayout = (ViewGroup) accountGroup.findViewById(R.id.BalanceDetailsPanel),
				accountBillLayout = (ViewGroup) accountGroup.findViewById(R.id.liveCallDetailsPanel);

		TextView parsedBalanceText = (TextView) accountBalanceLayout.findViewById(R.id.DecoratedUssdText),
				infoTakenFrom = (TextView) accountBalanceLayout.findViewById(R.id.InfoTakenFromText);

		String ussdPullByAccountEntry = accInfoUI.optString("decorated", null);
		// Accounts without decorated text keep the not-parsed text set by addAccountRow.
		if (__.string.isBlank(ussdPullByAccountEntry)) return;

		String accountKey = accInfoUI.optString("key", null);
		// A missing timestamp is passed to the time formatters as Long.MIN_VALUE.
		long info_updated = accInfoUI.optLong("lastParseTs", Long.MIN_VALUE);
		ParseSource source = (ParseSource) accInfoUI.opt("source");

		String fancyTime = FancyTimeFormatter.getFancyTime(info_updated);
		String fancyDay = FancyTimeFormatter.getFancyDay(info_updated);
		fancyDay = ", " + fancyDay;

		Spannable decorated = AccountUtils.getDecoratedUssd(ussdPullByAccountEntry, accountType);

		android.content.res.Resources resources = __.app.getContext().getResources();

		// USSD-pulled data uses the "taken from" format with the entity name; any other source
		// uses the "fetched" format with the time only.
		String infoText = source == ParseSource.USSD_PULL ?
				resources.getString(R.string.takenFromFormat, entity, fancyTime) :
				resources.getString(R.string.fetchedFormat, fancyTime);

		infoTakenFrom.setVisibility(View.VISIBLE);
		infoTakenFrom.setText(infoText + " " + fancyDay);

		parsedBalanceText.setText(decorated);

		// Only MAIN and DATA rows show the balance panel; other types hide it.
		if (accountType == AccountType.MAIN || accountType == AccountType.DATA)
			bindBalances(accountBillLayout, accInfoUI);

		else
			accountBillLayout.setVisibility(View.GONE);

		// addAccountRow hides the balance panel before calling this, so on that path the row is
		// always marked collapsed.
		boolean isExpanded = accountBalanceLayout.getVisibility() == View.VISIBLE;
		if (isExpanded)
			accountDetails.setTag("expanded");

		else {
			accountBalanceLayout.setVisibility(View.GONE);
			accountDetails.setTag("collapsed");
		}

		// Stores the balance panel on the row and the account key on rootView, for use when the
		// row is toggled.
		accountGroup.setTag(R.string.tag_balance_panel, accountBalanceLayout);
		rootView.setTag(R.string.tag_expanded_account_key, accountKey);
	}

	private void bindBalances(ViewGroup accountBillLayout, Json accInfoUI) {
		TextView thisMonth = (TextView) accountBillLayout.findViewById(R.id.thisCallText),
				totalMonth = (TextView) accountBillLayout.findViewById(R.id.liveCallText),
				deltaMonth = (TextView) accountBillLayout.findViewById(R.id.parsedBalanceText);

		// -Double.MAX_VALUE marks a missing value in each balance read below.
		double balance = accInfoUI.optDouble("parsedBalance", -Double.MAX_VALUE);
		AccountType accType = (AccountType) accInfoUI.opt("accountType");

		Pair monthPair = AccountUtils.getBalance(accType, balance);
		// AccountUtils.getBalance returns a text pair; rupee accounts show the second part first,
		// all other types the first part first.
		String monthNumber = accType.isRupeeAccount ? ((String) monthPair.second).concat(" " + (String) monthPair.first) : ((String) monthPair.first).concat(" " + (String) monthPair.second);
		thisMonth.setText(monthNumber);

		if (accType.isRupeeAccount) {
			double estimatedBalance = accInfoUI.optDouble("estimatedBalance", -Double.MAX_VALUE);
			// A rupee account without an estimate shows its parsed balance again.
			estimatedBalance = estimatedBalance == -Double.MAX_VALUE ? balance : estimatedBalance;
			monthPair = AccountUtils.getBalance(accType, estimatedBalance);
			monthNumber = ((String) monthPair.second).concat(" " + (String) monthPair.first);
		} else {
			double liveBalance = accInfoUI.optDouble("bestBalance", -Double.MAX_VALUE);
			// The difference is taken only when the live balance is positive. For example, parsed
			// 2.0 and live 1.5 give 0.5; a missing or zero live value gives 0.
			double delta = liveBalance > 0 ? Math.abs(balance - liveBalance) : 0;
			Pair liveMonthPair = AccountUtils.getBalance(accType, liveBalance);
			monthPair = AccountUtils.getBalance(accType, delta);

			// For non-rupee types the total shows the live balance and the third field shows the
			// difference.
			monthNumber = ((String) liveMonthPair.first).concat(" " + (String) liveMonthPair.second);
			deltaMonth.setText(((String) monthPair.first).concat(" " + (String) monthPair.second));
		}

		totalMonth.setText(monthNumber);
	}

	final void showNumberDialog() {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
		View dialogContentView = LayoutInflater.from(getContext()).inflate(R.layout.custom_dialog, null);
		dialogBuilder.setView(dialogContentView);

		TextView title = (TextView) dialogContentView.findViewById(R.id.CustomDialogTitle),
				subtitle = (TextView) dialogContentView.findViewById(R.id.CustomDialogSubtitle),
				option1 = (TextView) dialogContentView.findViewById(R.id.CustomDialogOption1),
				option2 = (TextView) dialogContentView.findViewById(R.id.CustomDialogOption2);
		EditText editText = (EditText)  dialogContentView.findViewById(R.id.SelectAccountDialogEditText);

		title.setVisibility(View.VISIBLE);
		subtitle.setVisibility(View.VISIBLE);
		editText.setVisibility(View.VISIBLE);
		option2.setVisibility(View.VISIBLE);
		option1.setVisibility(View.GONE);

		// This value is the operator code, turned into the operator name for the dialog title.
		String simCallNumber = simState.getString("op");
		String op = Operator.getUiOperatorName(simCallNumber),
				phNo = simState.optString("number", null);

		// A saved number is put into the field, formatted, and the hint is cleared.
		if(__.string.isNotBlank(phNo)){
			String hint = SimCallUtils.getUiContactNumber(phNo);
			editText.setText(hint);
			editText.setHint("");
		}

		editText.setOnFocusChangeListener(new FocusChangeListener(this));
		String dialogTitle = getString(R.string.dialog_title_select_number, op);
		title.setText(dialogTitle);
		option2.setText(R.string.string_ok);

		AlertDialog dialog = dialogBuilder.create();
		// Window features must be requested before the dialog's content is added, which happens
		// during show().
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The OK listener gets the edit field and the dialog so it can read the number and close
		// the dialog.
		option2.setOnClickListener(new NumberSetClickListener(this, editText, dialog));

		dialog.show();
		int width = 90;
		// The width comes from screen.calculate with 90 and the screen width, and is set on the
		// window after show().
		int devWidth = __.screen.calculate(width, __.screen.getScreenWidth(getActivity()));

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = devWidth;
		dialog.getWindow().setAttributes(lp);
		// The transparent window background lets the custom layout show its own shape.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	void showDueInfoDialog(String id) {

		Dialog dueDialog = new Dialog(getActivity());
		dueDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Inflate the custom layout
		View dueDialogView = View.inflate(getContext(), R.layout.add_attr_dialog, null);

		// Get the header title
		boolean isUnbilledDue = __.string.equals(id, "unbilled_due");
		// Any id other than "unbilled_due" is treated as the outstanding bill.
		String attrTitle = isUnbilledDue ? getString(R.string.unbilled_due) : getString(R.string.outstanding_bill);
		TextView title = (TextView) dueDialogView.findViewById(R.id.headerTitle);
		title.setText(getString(R.string.attr_dialog_header, attrTitle));

		// Add the due amount input row
		ViewGroup attrContainer = (ViewGroup) dueDialogView.findViewById(R.id.attr_container);
		View attrView = LayoutInflater.from(getContext()).inflate(R.layout.add_attr_item, attrContainer, false);
		TextView attrName = (TextView) attrView.findViewById(R.id.attr_name);
		attrName.setText(getString(R.string.due_string));

		// setting the listener for 'Save' button
		Button saveButton = (Button) attrView.findViewById(R.id.saveButton);
		saveButton.setText(getString(R.string.string_ok));

		// The save listener receives the row view, the id and the dialog, so it can read the
		// amount, save it and close the dialog.
		saveButton.setOnClickListener(new PostpaidEntrySaveClickListener(this, attrView, id, dueDialog));

		attrContainer.addView(attrView);

		// Show the custom layout
		dueDialog.setContentView(dueDialogView);
		dueDialog.show();
		dueDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Both size values go through screen.calculate with the matching screen size and are set
		// after show().
		int width = 90, height = 80;
		int devWidth = __.screen.calculate(width, __.screen.getScreenWidth(getActivity())),
				devHeight = __.screen.calculate(height, __.screen.getScreenHeight(getActivity()));

		WindowManager.LayoutParams layoutParams = dueDialog.getWindow().getAttributes();
		layoutParams.width = devWidth;
		layoutParams.height = devHeight;
		dueDialog.getWindow().setAttributes(layoutParams);
	}

	void showConfirmDisableDialog(boolean postpaid) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

		// Inflate the custom layout
		View manageVoiceCallActionDialog =
				View.inflate(getActivity(), R.layout.custom_dialog, null);
		alertDialogBuilder.setView(manageVoiceCallActionDialog);
		TextView title = (TextView) manageVoiceCallActionDialog.findViewById(R.id.CustomDialogTitle),
				subtitle = (TextView) manageVoiceCallActionDialog.findViewById(R.id.CustomDialogSubtitle),
				option1 = (TextView) manageVoiceCallActionDialog.findViewById(R.id.CustomDialogOption1),
				option2 = (TextView) manageVoiceCallActionDialog.findViewById(R.id.CustomDialogOption2);
		EditText addNumberET = (EditText) manageVoiceCallActionDialog.findViewById(R.id.SelectAccountDialogEditText);

		// Reuses the custom dialog layout as a plain confirm dialog, with the title and input
		// hidden.
		title.setVisibility(View.GONE);
		subtitle.setVisibility(View.VISIBLE);
		addNumberET.setVisibility(View.GONE);

		subtitle.setPadding(0, 30, 0, 0);
		subtitle.setText(getString(R.string.disable_postpaid_text));
		option1.setText(getString(R.string.string_disable));
		option2.setText(getString(R.string.cancel_header));

		// The background and window feature are set before show(), unlike showNumberDialog, which
		// sets the background after.
		AlertDialog disablePostpaidDialog = alertDialogBuilder.create();
		disablePostpaidDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		disablePostpaidDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		// dismisses the dialog
		option2.setOnClickListener(new DismissDialogClickListener(this, disablePostpaidDialog));

		// switches the plan
		option1.setOnClickListener(new SimSwitchClickListener(this, postpaid, disablePostpaidDialog));

		// The listeners are attached before show(), so both buttons work as soon as the dialog
		// appears.
		disablePostpaidDialog.show();

		int width = 90;
		// The width is set the same way as in showNumberDialog.
		int devWidth = __.screen.calculate(width, __.screen.getScreenWidth(getActivity()));

		WindowManager.LayoutParams lp = disablePostpaidDialog.getWindow().getAttributes();
		lp.width = devWidth;
		disablePostpaidDialog.getWindow().setAttributes(lp);
	}

	@Override
	public void logAction(String action) {
		Bundle bundle = new Bundle(1);
		bundle.putString("sim_type", SimCallUtils.getAoiSimName(simSerial));
		logAction(action, bundle);
	}

	@Override
	public void logAction(String action, Bundle bundle) {
		// A null bundle is replaced; "sim_type" is always written, overwriting any value from the
		// caller.
		bundle = bundle == null ? new Bundle(1) : bundle;
		bundle.putString("sim_type", SimCallUtils.getAoiSimName(simSerial));
		// The one-argument overload also sets "sim_type", so the value is written twice with the
		// same result.
		super.logAction(action, bundle);
	}

	private static final String PAGE_ROUTE = "sim_set";

	@Override
	public String getAoiScreenName() {
		// Fixed route name, the same for every SIM page.
		return PAGE_ROUTE;
	}

}
