/*
 * Shows the detail tab for one SIM, keyed by its serial, as a stack of cards in cardContainer.
 * Prepaid SIMs get account alerts, 7-day voice and data usage, live balance and pack cards;
 * postpaid SIMs get a bill-period summary, pending-bill and discover cards and a live data card.
 * loadData requests the plan-specific data, onDataLoaded stores the response in fields, and
 * paintUI rebuilds every card from those fields through initializeUi. Bus events and async
 * responses then update the same fields and repaint only the affected card; events are dropped
 * while the initial load is in flight and queued while a setup dialog is on top. Click listeners
 * call back into the package-visible methods to open dialogs, activities and the plan browser.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import in.zalridor.bi.R;
import in.zalridor.bi.ui.reusable.customview.MuCircleView;
import in.zalridor.bi.ui.reusable.customview.MuFloatingActionButton;
import in.zalridor.bi.ui.screen.dataline.AppDataDetailActivity;
import in.zalridor.bi.ui.screen.landing.LandingActivity;
import in.zalridor.bi.ui.screen.tracker.BillActivity;
import in.zalridor.bi.ui.screen.tracker.DataActivity;
import in.zalridor.bi.ui.screen.tracker.TalktimeActivity;
import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * One instance per SIM serial; most fields are filled from the load response, and the views found
 * in cardContainer are rebuilt whenever initializeUi runs.
 */
public final class SimDetailFragment extends MuFragment3 {

	/**
	 * Environment returned by MuEnvironment.get for "SimFragment"; every logging, bus, screen and
	 * request call in this class goes through it.
	 */
	public static final MuEnvironment __ = MuEnvironment.get("SimFragment");
	/** The same environment, under the name the listener classes use. */
	static final MuEnvironment muInstance = __;

	/**
	 * SIM record looked up by serial in loadData; its "op", "cir" and "postpaid" values pick the
	 * request, the titles and the operator-specific formatting.
	 */
	private Json simJson;
	private ViewGroup cardContainer = null;
	private boolean usageAccessGranted;

	/**
	 * Set by showDataPermissionDialog and cleared by activity results 100 and 101; while true,
	 * onMuEvent queues events instead of handling them.
	 */
	private boolean setupDialogShowing;
	/**
	 * Holds Pair(eventId, payload) entries in arrival order until dispatchPendingEvents replays
	 * and clears them.
	 */
	private List pendingEvents = new ArrayList();

	/**
	 * Map of date key to minutes; bindVoiceBalance sums all its values, and it is replaced when
	 * the usageSummaryReqId response arrives.
	 */
	private Json last7DaysMinSummary;
	/**
	 * The prepaid usage card; refreshUsage rebinds the voice and data halves inside it without
	 * rebuilding the card.
	 */
	private View liveCard;
	/**
	 * Request ids are compared in onMuResponse to route each async response; each is overwritten
	 * by the next request of its kind.
	 */
	private int usageSummaryReqId;

	/**
	 * Set both here and from the arguments in onMuCreate; it is the fragment tag and the filter
	 * every event handler applies.
	 */
	String simSerial;
	/**
	 * Package-visible so click listeners can start these requests and store their ids here.
	 */
	int billReqId;
	int postpaidEntryReqId;
	int chatBotTimeoutReqId;
	private int ussdReqId;

	/**
	 * Latest live balance snapshot, from the load response, a liveData response, a DataMeter event
	 * or, for prepaid DATA accounts without metering, AppContext.translateToLiveData; it may be
	 * null.
	 */
	private Json liveData;
	private boolean isPostpaid;
	/**
	 * Postpaid only; bindPostpaidSummary reads it and shows the no-usage card when it is empty.
	 */
	private Json postpaidBillSummary;
	/**
	 * Postpaid data account, replaced on an update event only when its key matches liveData's
	 * accKey; dialUssd hands it to the USSD dialog.
	 */
	private Json dataAccount;
	private boolean isDataMeteringSupported;
	/**
	 * Prepaid accounts of this SIM, sorted once by ExpiryComparator on load; events append to or
	 * remove from it afterwards without re-sorting.
	 */
	private JsonArray accounts;
	/**
	 * Prepaid past recharges, searched by findRechargeForAccount for the recharge value shown on
	 * RATE and ROAMING alert cards.
	 */
	private List pastRecharges;
	/**
	 * Date key to bytes used; bindPrepaidBalanceCard sums every value, and today's entry is
	 * overwritten from liveData's tdyUsg.
	 */
	private Json dataUsageLast6Days;
	private Json opOffersEntry;
	/**
	 * JIT alert records, at most one per id because removeJitAlert runs before each add;
	 * renderAlertCards appends them after the unhealthy accounts.
	 */
	private JsonArray jitAlerts;
	private boolean roamIncCharged;

	/**
	 * Set in onMuResume when usage access has just been granted; its response replaces liveData.
	 */
	private int liveDataReqId;
	private int chatBotReqId;

	/**
	 * Hidden until a chat bot response passes its checks, then hidden again when the
	 * chatBotTimeoutReqId timeout fires.
	 */
	MuFloatingActionButton chatBotFab;
	/**
	 * Text shown when the fab times out, but only if showExitToast was set from the second value
	 * of isChatBotVisible.
	 */
	String chatBotExitToast;
	boolean showExitToast;
	/**
	 * Card after which the native ad is inserted: the usage card for prepaid, the section card for
	 * postpaid.
	 */
	private View adAnchorView;
	boolean adLoaded;

	@Override
	public MuEnvironment getMu() {
		return __;
	}

	@Override
	public String getFragmentTag() {
		// The serial doubles as the tag, so each SIM tab is told apart by its serial.
		return simSerial;
	}

	@Override
	public String getAoiScreenName() {
		return SimCallUtils.getAoiSimName(simSerial);
	}

	@Override
	public String getPageTitle() {
		return __.screen.getSimTitleForSerial(simSerial);
	}

	/**
	 * Stores the serial both in the field and in the arguments Bundle; Android recreates fragments
	 * from their arguments, and onMuCreate reads it back from there.
	 */
	public static SimDetailFragment newInstance(String serial) {
		SimDetailFragment f = new SimDetailFragment();
		f.simSerial = serial;
		// -1 marks no load in flight; onMuEvent only handles events while it is -1.
		f.dataLoadReqId = -1;
		Bundle args = new Bundle(1);
		args.putString("simSerial", serial);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onMuCreate(Bundle savedInstanceState) {
		super.onMuCreate(savedInstanceState);
		Bundle args = getArguments();
		// Reading from the arguments keeps the serial after the fragment is recreated, when the
		// field set in newInstance is gone.
		simSerial = args.getString("simSerial");
		// Remembered so onMuResume can detect the grant happening while the user was in the system
		// settings.
		usageAccessGranted = PermissionGroup.APPS_USAGE.hasPermission();
	}

	@Override
	public View onMuCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState) {
		View v = super.onMuCreateView(layoutInflater, parent, savedInstanceState);
		// Inflated with attachToRoot false and added to containerContent by hand on the next
		// lines; cardContainer and the fab are found before that.
		View cv = layoutInflater.inflate(R.layout.fragment_tabcontent, containerContent, false);
		cardContainer = (ViewGroup) cv.findViewById(R.id.tabcontent_container);
		chatBotFab = (MuFloatingActionButton) cv.findViewById(R.id.tabcontent_fab);
		containerContent.addView(cv);
		return v;
	}

	@Override
	public void onMuStart() {
		super.onMuStart();
		// The ad manager exists only after loadNativeAd succeeded, so both lifecycle hooks guard
		// against null.
		if (muAdManager != null)
			muAdManager.startTimer();
	}

	@Override
	public void onMuStop() {
		// Stopped before the superclass call, mirroring the start after super in onMuStart.
		if (muAdManager != null)
			muAdManager.stopTimer();
		super.onMuStop();
	}

	@Override
	public void loadData() {
		// Stores the request id in dataLoadReqId, which gates onMuEvent until onDataLoaded resets
		// it; postpaid requests also need the operator and circle.
		simJson = __.ui.uiState.findVaadukaSimBySerial(simSerial);
		isPostpaid = simJson.optBoolean("postpaid", false);
		String op = simJson.getString("op");
		String cir = simJson.getString("cir");

		// Request the SIM data for its plan type
		dataLoadReqId = isPostpaid ? __.ui.umbrella.getPostpaidSimData(__, this, simSerial, op, cir, -1)
		                           : __.ui.umbrella.getPrepaidSimData(__, this, simSerial, -1);
		__.log.trace("Requesting for {}", (isPostpaid ? "Postpaid" : "Prepaid"));
	}

	@Override
	public void onDataLoaded(Json responseData) {
		__.log.trace("Came to paintUI for {}", (isPostpaid ? "Postpaid" : "Prepaid"));
		// Postpaid fills only the bill summary, data account and live data; the prepaid-only
		// fields stay at their previous values.
		if (isPostpaid) {
			Json entry = responseData.optJson("postpaidSimData");
			postpaidBillSummary = entry.optJson("postpaidBillSummary");
			dataAccount = entry.optJson("dataAccount");
			liveData = entry.optJson("liveData");
		} else {
			Json entry = responseData.optJson("prepaidSimData");
			// optNewJsonArray and optNewJson are used for lists and maps that later loops iterate,
			// so those loops never see a missing key as null.
			accounts = entry.optNewJsonArray("accounts");
			pastRecharges = entry.optNewJsonArray("selfPastRecharges");
			isDataMeteringSupported = entry.getBoolean("isDataMeteringSupported");
			liveData = entry.optJson("liveData");
			jitAlerts = entry.optNewJsonArray("jitAlerts");
			opOffersEntry = entry.optJson("opOffersEntry");
			roamIncCharged = entry.optBoolean("roamIncCharged", false);
			dataUsageLast6Days = entry.optNewJson("dataUsageOfLast6Days");
			last7DaysMinSummary = entry.optNewJson("last7DaysMinSummary");
			// Writes today's live usage under today's date stamp, so the summed map in
			// bindPrepaidBalanceCard includes today.
			if (isDataMeteringSupported && liveData != null) {
				long tdyusg = liveData.optLong("tdyUsg", 0);
				dataUsageLast6Days.put(__.date.getDateStampToday(), tdyusg);
			}
			// Sorting here, before any card is built, fixes the order that
			// bindPrepaidDataCardsGroup uses when it picks the first MAIN account.
			Collections.sort(accounts, new ExpiryComparator(this));
		}

		// Subscribed only once the data exists, because its handler repaints every card from these
		// fields.
		__.eventBus.subscribe(this, "Accessibility.People.EventId");
		// Reopens onMuEvent; until now every event was dropped.
		dataLoadReqId = -1;
	}

	@Override
	public void paintUI() {
		__.log.debug("Came to paint UI");
		// Builds the whole card stack from scratch, including the ad.
		initializeUi();

		// Chat bot data is requested on a single-SIM device, or otherwise only for the SIM whose
		// slot is 0 (a missing slot also counts as 0).
		final int activeSims = __.ui.uiState.getActiveVaadukaSimsCount();
		int slot = __.ui.uiState.findVaadukaSimBySerial(simSerial).optInt("slot", 0);

		if (activeSims == 1 || slot == 0)
			chatBotReqId = __.ui.master.getChatBotData(__, this);
	}

	@Override
	public void onDataLoadFailed(ResponseCode responseCode) {
		// No cards were built, so subscriptions made so far are dropped to stop events from
		// repainting a tab with no data.
		unsubscribeEvents();
	}

	@Override
	public void onMuResume() {
		super.onMuResume();
		// Handles a grant made in the usage-access settings: live data is requested once and the
		// flag prevents a second request.
		if (!usageAccessGranted) {
			if (PermissionGroup.APPS_USAGE.hasPermission()) {
				liveDataReqId = __.ui.dataMeter.getLiveData(__, this, simSerial);
				usageAccessGranted = true;
			}
		}

		// Runs only when usage access is still missing after the check above.
		if (!usageAccessGranted)
			loadData();

	}

	@Override
	public void onMuDestroyView() {
		// Unsubscribes before the views go away, so no event handler touches detached views.
		unsubscribeEvents();
		if (muAdManager != null) {
			muAdManager.destroyAd();
			// Nulled so onMuStart and onMuStop skip the destroyed manager until loadNativeAd
			// creates a new one.
			muAdManager = null;
		}
		super.onMuDestroyView();
	}

	private void unsubscribeEvents() {
		__.eventBus.unsubscribe(this
				,"Vaaduka.AccountNew.eventId"
				,"Vaaduka.AccountUpdated.eventId"
				,"Vaaduka.AccountRemoved.eventId"
				,"DataMeter.LiveData.EventId"
				,"Vaaduka.UsageNew.eventId"
				,"Vaaduka.UsageUpdated.eventId"
				,"Vaaduka.UsageRemoved.eventId"
				,"AlertNew.EventId"
				,"AlertDismissed.EventId"
				,"Accessibility.People.EventId");
	}

	@Override
	public void onMuActivityResult(int requestCode, int resultCode, Intent data) {
		__.log.trace("Received onMuActivityResult ReqCode {}", requestCode);
		// Both results end the setup dialog phase and replay the queued events; 101 also hides the
		// permission advisor card in the accounts card.
		if (requestCode == 100) {
			setupDialogShowing = false;
			dispatchPendingEvents();
		} else if (requestCode == 101) {
			setupDialogShowing = false;
			dispatchPendingEvents();
			hideAdvisorCard("advisor");
		} else {
			super.onMuActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onMuResponse(int requestId, ResponseCode responseCode, Json data, boolean isDialog) {

		// Every failure is handed to the base class with isDialog set to true, whatever the real
		// value.
		if (responseCode != ResponseCode._SUCCESS_) {
			super.onMuResponse(requestId, responseCode, data, true);
			return;
		}

		// Minute usage summary of the last 7 days
		if (requestId == usageSummaryReqId) {

			// Replaces the 7-day minute map and rebinds only the usage card.
			last7DaysMinSummary = data.optNewJson("minSumm");
			__.log.debug("Updated last usage summary {}", last7DaysMinSummary);
			refreshUsage();
		}

		else if (requestId == billReqId) {
			__.log.trace("Bill AmountRupee - {}", data);
			// The "Entry" object may be empty, in which case dialUssd asks the user for a USSD
			// number instead of dialing.
			dialUssd(data.optNewJson("Entry"));

		} else if (requestId == postpaidEntryReqId) {
			__.log.trace("Got response of postpaid entry added");
		} else if (requestId == ussdReqId) {
			__.log.trace("Got response of postpaid entry added");
			// A missing callError is passed on as null.
			String message = data.optString("callError", null);
			SimCallUtils.showToastForCallError(message);
		} else if (requestId == liveDataReqId) {
			// The whole response becomes liveData, and only the live card is rebound.
			liveData = data;
			refreshLiveCard("liveData Response");
		} else if (requestId == chatBotReqId) {
			Json chatBotResponse = data.optJson("chatBotData");
			Json chatBotPrepaidGCData = chatBotResponse.optJson("chatBotGc");
			// Throttle: when the fab was last shown at time T and timeDiffSim1InSecs is 3600, it
			// stays hidden until T + 3,600,000 ms.
			int timeDiffSec = chatBotPrepaidGCData.getInt("timeDiffSim1InSecs");
			if (__.ui.uiSettings.getCbLastShownOnSim1Ts() + timeDiffSec * 1000L > __.date.getTime())
				return;

			// The first value decides whether the fab is shown at all; the second decides whether
			// the exit toast appears when it times out.
			Pair<Boolean, Boolean> chatData = activity.isChatBotVisible(chatBotPrepaidGCData);
			if (!chatData.first)
				return;

			int fabTimeInSecs = chatBotPrepaidGCData.getInt("fabTimeInSecs");
			String normalText = chatBotResponse.getString("ChatBotNormalBtn");
			String url = chatBotPrepaidGCData.getString("url");
			// The shown timestamp and seen count are recorded only after every check has passed.
			chatBotFab.setVisibility(View.VISIBLE);
			chatBotFab.setFabText(normalText);
			chatBotFab.setOnClickListener(new SimChatBotClick(this, url));
			__.ui.uiSettings.setCbLastShownOnSim1Ts();
			__.ui.uiSettings.incrementCBUserSeenCount();
			showExitToast = chatData.second;
			chatBotExitToast = chatBotResponse.getString("ChatBotExitToast");
			// fabTimeInSecs is converted to ms, so 10 gives a 10,000 ms timeout whose id is
			// matched by the branch below.
			chatBotTimeoutReqId = __.asyncBus.setTimeout(__, this, "sim1CBTask", fabTimeInSecs * 1000);
		} else if (requestId == chatBotTimeoutReqId) {
			// Timeout reached: the fab is hidden, and the stored exit toast appears if
			// showExitToast was set.
			chatBotFab.setVisibility(View.GONE);
			if (showExitToast)
				__.screen.showToast(chatBotExitToast);
		} else {
			// Ids this class does not own go to the superclass with isDialog false.
			super.onMuResponse(requestId, responseCode, data, false);
		}
	}

	@Override
	protected void onMuEvent(String eventId, Json payload) {
		/* Do not refresh UI on changes until the initial prepaid/postpaid data is loaded */
		if (dataLoadReqId != -1) return;
		__.log.trace("onMuEvent {} {}", eventId, payload);

		// Events that pass the load gate but arrive under the setup dialog are kept in arrival
		// order for dispatchPendingEvents.
		if (setupDialogShowing) {
			__.log.trace("Deferring event as Setup Dialog on top {} {}", eventId, payload);
			pendingEvents.add(Pair.create(eventId, payload));
			return;
		}

		switch (eventId) {

			/* Accessibility.People.EventId : repaints all cards */
			case "Accessibility.People.EventId": {
				// Rebuilds every card and the ad, because the accessibility state decides several
				// cards' visibility.
				initializeUi();
				break;
			}

			/* Vaaduka usage events : refresh the minute summary of the last 7 days */
			case "Vaaduka.UsageNew.eventId":
			case "Vaaduka.UsageRemoved.eventId":
			case "Vaaduka.UsageUpdated.eventId": {
				Json usage = payload.optJson("usage");
				String eventSimSerial = usage.optString("serial", null);
				// Usage events for other SIMs are ignored; a missing serial is passed to notEquals
				// as null.
				if (__.string.notEquals(eventSimSerial, simSerial)) return;

				// Postpaid tabs have no minute summary card to refresh.
				if (isPostpaid) return;

				String usageType = usage.optString("vaadukaType", "");
				AccountType accType = (AccountType) usage.opt("accType");
				// Only USAGE records on the MAIN account change the voice summary.
				if (__.string.notEquals(usageType, VaadukaType.USAGE.value) || accType != AccountType.MAIN) return;

				// Requests a fresh 7-day summary; the card is rebound when the usageSummaryReqId
				// response arrives.
				usageSummaryReqId = __.ui.vaaduka.getVaadukaMinSummaryByDays(__, this, simSerial, 7);
				// New and updated usage also repaints the live card at once; a removal only waits
				// for the new summary.
				if (!"Vaaduka.UsageRemoved.eventId".equals(eventId)) refreshLiveCard(eventId);
				break;
			}

			/* AlertNew.EventId : Invoked when a new JIT alert is received for the SIM */
			case "AlertNew.EventId": {
				Json alertJson = payload.optJson("alertJson");
				String eventId1 = alertJson.getString("id");
				// Only these two ids have JIT card layouts in bindJitCard, which throws for any
				// other.
				if (!__.string.equalsAny(eventId1, "HIGH_RATE_JIT", "ROAMING_JIT")) return;

				String serial = alertJson.optString("simSerial", null);
				if (__.string.notEquals(simSerial, serial)) return;

				// Drops an older alert with the same id first, so a repeated alert replaces it
				// instead of doubling.
				removeJitAlert(eventId1);
				jitAlerts.add(alertJson);
				refreshAlertCards();
				break;
			}

			/* AlertDismissed.EventId : Invoked when a JIT alert is dismissed for the SIM */
			case "AlertDismissed.EventId": {
				// The dismissed payload keeps id and serial at its top level, unlike AlertNew's
				// nested alertJson.
				String eventId1 = payload.getString("id");
				if (!__.string.equalsAny(eventId1, "HIGH_RATE_JIT", "ROAMING_JIT")) return;

				String serial = payload.getString("serial");
				if (__.string.notEquals(simSerial, serial)) return;

				removeJitAlert(eventId1);
				refreshAlertCards();
				break;
			}

			/* Vaaduka.AccountNew.eventId : Invoked when a new account is added */
			case "Vaaduka.AccountNew.eventId": {
				Json accJson = payload.optJson("acc");
				String eventSimSerial = accJson.optString("simSerial", null);
				if (__.string.notEquals(simSerial, eventSimSerial)) return;

				// Postpaid reloads everything; loadData sets dataLoadReqId, so events are dropped
				// until the reload arrives.
				if (isPostpaid) {
					loadData();
				} else {
					// Appended without re-sorting, so a new account comes after the sorted ones.
					accounts.add(accJson);
					AccountType accountType = (AccountType) accJson.opt("accountType");
					if (accountType == AccountType.DATA && !isDataMeteringSupported) {
						// Without data metering, a DATA account record is the only source of live
						// data, so it is converted into liveData.
						liveData = AppContext.translateToLiveData(simSerial, accJson, accountType);
					}
					refreshLiveCard("Vaaduka.AccountNew.eventId");
					refreshAlertCards();
				}
				break;
			}

			/* Vaaduka.AccountUpdated.eventId : Invoked when an existing account is updated */
			case "Vaaduka.AccountUpdated.eventId": {
				Json accJson = payload.optJson("acc");
				String eventSimSerial = accJson.optString("simSerial", null);
				if (__.string.notEquals(simSerial, eventSimSerial)) return;

				if (isPostpaid) {
					// The update is taken only when its key matches the accKey of the current
					// liveData.
					String accKey = liveData.optString("accKey", null);
					String key = accJson.optString("key", null);
					if (__.string.equals(accKey, key))
						dataAccount = accJson;
				} else {
					AccountType accountType = (AccountType) accJson.opt("accountType");
					if (accountType == AccountType.DATA && !isDataMeteringSupported) {
						liveData = AppContext.translateToLiveData(simSerial, accJson, accountType);
					}
					// Remove-then-add replaces the stored copy, matched by serial and key; the
					// updated account moves to the end of the list.
					removeAccount(accJson);
					accounts.add(accJson);
					refreshLiveCard("Vaaduka.AccountUpdated.eventId");
					refreshAlertCards();
				}
				break;
			}

			/* Vaaduka.AccountRemoved.eventId : Invoked when an account is removed */
			case "Vaaduka.AccountRemoved.eventId": {
				Json accJson = payload.optJson("acc");
				String eventSimSerial = accJson.optString("simSerial", null);
				if (__.string.notEquals(simSerial, eventSimSerial)) return;

				if (isPostpaid) {
					// Same full reload as for a new postpaid account.
					loadData();
				} else {
					AccountType accountType = (AccountType) accJson.opt("accountType");
					if (accountType == AccountType.DATA && !isDataMeteringSupported) {
						liveData = AppContext.translateToLiveData(simSerial, accJson, accountType);
					}
					// removeAccount matches on serial and key, so the payload only needs those two
					// values to be correct.
					removeAccount(accJson);

					refreshLiveCard("Vaaduka.AccountRemoved.eventId");
					refreshAlertCards();
				}
				break;
			}

			/* DataMeter.LiveData.EventId : Invoked when live data of the SIM is updated */
			case "DataMeter.LiveData.EventId": {
				String eventSimSerial = payload.optString("simSerial", null);
				if (__.string.notEquals(simSerial, eventSimSerial)) return;

				// The payload itself is stored as the new live data.
				liveData = payload;
				// Keeps today's entry in the data usage map in step with the live meter.
				if (dataUsageLast6Days != null) {
					long tdyusg = payload.optLong("tdyUsg", 0);
					dataUsageLast6Days.put(__.date.getDateStampToday(), tdyusg);
				}
				// Only prepaid tabs have the usage card that refreshUsage rebinds.
				if (!isPostpaid) refreshUsage();

				refreshLiveCard("DataMeter.LiveData.EventId");
				break;
			}

			/* Vaaduka.Fpn.eventId : switches to the summary event */
			case "Vaaduka.Fpn.eventId": {
				// Swaps one subscription for the other, so the Fpn event is handled once.
				__.eventBus.subscribe(this, "Vaaduka.Summary.eventId");
				__.eventBus.unsubscribe(this, "Vaaduka.Fpn.eventId");
				break;
			}

			default: {
				// Events not listed here go to the superclass handler.
				super.onMuEvent(eventId, payload);
			}
		}
	}

	// Methods specific to SimDetailFragment

	private void initializeUi() {
		__.log.trace("Initializing UI for {}", simSerial);
		// Everything is removed first, so repeated calls rebuild the stack instead of stacking
		// duplicate cards.
		cardContainer.removeAllViews();
		showAccessibilityCard();
		if (isPostpaid) renderPostpaidCards();
		else renderPrepaidCards();

		// Runs after the cards are added, because the ad position is found from adAnchorView's
		// index among them.
		loadNativeAd();
	}

	private void showAccessibilityCard() {
		View cv = LayoutInflater.from(getActivity()).inflate(R.layout.view_heading_part2, cardContainer, false);
		String message = getString(R.string.setup_accessibility_title);
		AccountMissClick click = new AccountMissClick(this);
		__.screen.setText(cv, R.id.viewheading2_heading, message);
		__.screen.setClickListener(cv, R.id.viewheading2_help, click);

		// The card is visible only when the accessibility service connected at some point but is
		// off now: never connected, or currently on, both hide it.
		boolean everConnected = (boolean) __.app.getGlobalSetting("accServiceEverConnected", false);
		boolean enabled = __.android.isAccServiceEnabled();
		cv.setVisibility(!everConnected || enabled ? View.GONE : View.VISIBLE);
		cardContainer.addView(cv);
	}

	private void dispatchPendingEvents() {
		// Handlers run with setupDialogShowing false, so replayed events are handled rather than
		// queued again; the list is cleared after the loop.
		if (pendingEvents.size() > 0) {
			for (int i = 0; i < pendingEvents.size(); i++) {
				Pair pair = (Pair) pendingEvents.get(i);
				__.log.trace("Removing event from event list - {}", pair.first);
				onMuEvent((String) pair.first, (Json) pair.second);
			}
			pendingEvents.clear();
		}
	}


	/**
	 * Removes every account whose simSerial and key both equal the given record's; duplicates all
	 * go.
	 */
	void removeAccount(Json accJson) {
		for (Iterator iterator = accounts.iterator(); iterator.hasNext(); ) {
			Json json = (Json) iterator.next();
			String serial = json.optString("simSerial", null);
			String key = json.optString("key", null);
			String eventSimSerial = accJson.optString("simSerial", null);
			String eventAccountKey = accJson.optString("key", null);
			if (__.string.equals(serial, eventSimSerial)
					&& __.string.equals(key, eventAccountKey))
				iterator.remove();
		}
	}

	//region Render Prepaid data
	private void renderPrepaidCards() {
		// Adds the accessibility card's siblings in this order, so for prepaid the usage card sits
		// at index 2 and the ad goes at 3.
		addAccountsCard();
		addUsageCard();
		addLiveDataCard();
		LandingActivity landingActivity = (LandingActivity) activity;
		// The recommendations card is added by the landing activity, which needs this tab's SIM,
		// roaming flag, container, offers and screen name.
		landingActivity.addRecommendationsCard(simJson, roamIncCharged, cardContainer, opOffersEntry, getAoiScreenName());
	}

	/**
	 * Builds the alert card for unhealthy accounts and JIT alerts and subscribes to the account
	 * and alert events that refresh it.
	 */
	private void addAccountsCard() {
		View cardLayout = LayoutInflater.from(getContext()).inflate(R.layout.view_heading, cardContainer, false);
		ViewGroup cv = (ViewGroup) cardLayout.findViewById(R.id.viewheading_container);
		__.screen.setCardLayoutContent(getContext(), cv, R.layout.dataview_alert);
		String title = getString(R.string.account_section_title);
		__.screen.setCardLayoutTitle(cv, title);
		renderAlertCards(cv);

		// Without SMS permission the advisor section inside this card is shown; activity result
		// 101 hides it again.
		if (!PermissionGroup.SMS.hasPermission())
			showAdvisorCard(cardLayout, "advisor");

		cardContainer.addView(cardLayout);

		__.eventBus.subscribe(this
				,"Vaaduka.AccountNew.eventId"
				,"Vaaduka.AccountUpdated.eventId"
				,"Vaaduka.AccountRemoved.eventId"
				,"AlertNew.EventId"
				,"AlertDismissed.EventId");
	}

	/**
	 * Returns quietly when the alert card is not in cardContainer; otherwise re-renders it from
	 * the current accounts and jitAlerts.
	 */
	final void refreshAlertCards() {
		ViewGroup cv = (ViewGroup) cardContainer.findViewById(R.id.viewheading_container);
		if (cv == null) return;
		renderAlertCards(cv);
	}

	/**
	 * Hidden accounts are skipped; one that turned healthy gets its hidden setting reset through
	 * setAlertAccountVisibility so it can show again when next unhealthy.
	 */
	private void renderAlertCards(ViewGroup cv) {
		List cards = new ArrayList();
		for (Iterator iterator = accounts.iterator(); iterator.hasNext(); ) {
			Json json = (Json) iterator.next();
			AccountType type = (AccountType) json.opt("accountType");
			boolean unhealthy = json.optBoolean("unHealthy", false);
			if (__.ui.uiSettings.isAlertAccountHidden(simSerial, type)) {
				if (!unhealthy)
					__.ui.uiSettings.setAlertAccountVisibility(simSerial, type, false);
			} else if (unhealthy) {
				cards.add(json);
			}
		}
		// JIT alerts are always candidates; only accounts are filtered by health and the hidden
		// setting.
		cards.addAll(jitAlerts);

		ViewGroup cardContainer = (ViewGroup) cv.findViewById(R.id.viewheading_dataview);
		cardContainer.removeAllViews();

		// With nothing to show the whole alert section is hidden, including its title.
		if (cards.isEmpty()) {
			cv.setVisibility(View.GONE);
			return;
		}
		cv.setVisibility(View.VISIBLE);

		// Two or more cards are sorted by AccountTimestampComparator and exactly the first two are
		// shown; the rest go behind the more button.
		if (cards.size() > 1) {
			Collections.sort(cards, new AccountTimestampComparator(this));
			for (int i = 0; i < 2; i++)
				addAccountCard(cv, (Json) cards.get(i));
			setupMoreButton(cv, cards);
		} else {
			// A single card needs no sort; setupMoreButton then hides the button because the size
			// is not above 2.
			addAccountCard(cv, (Json) cards.get(0));
			setupMoreButton(cv, cards);
		}
	}

	/**
	 * For 5 cards the button and divider show and the subList from index 2 holds 3 cards; for 2 or
	 * fewer both are hidden.
	 */
	private void setupMoreButton(ViewGroup cv, List cards) {
		TextView tv = (TextView) cv.findViewById(R.id.viewheading_packsbutton);
		// The tag is reset to 1 on every render, so PacksToggleClick starts from the same state
		// each time.
		tv.setTag(1);
		if (cards.size() > 2) {
			cv.findViewById(R.id.viewheading_divider).setVisibility(View.VISIBLE);
			tv.setVisibility(View.VISIBLE);
			// subList is a view backed by cards, not a separate list.
			List filteredList = cards.subList(2, cards.size());
			tv.setOnClickListener(new PacksToggleClick(this, tv, filteredList, cv));
		} else {
			cv.findViewById(R.id.viewheading_divider).setVisibility(View.GONE);
			tv.setVisibility(View.GONE);
		}
	}

	/* Collapses the alert list back to its first two cards */
	void removeAccountCards(ViewGroup cv) {
		ViewGroup cardContainer = (ViewGroup) cv.findViewById(R.id.viewheading_dataview);
		cardContainer.removeViews(2, cardContainer.getChildCount() - 2); // keep only the first two cards
		// On the last remaining card the accinfo_day view is hidden.
		View rb = cardContainer.getChildAt(cardContainer.getChildCount() - 1);
		rb.findViewById(R.id.accinfo_day).setVisibility(View.GONE);
	}

	void addAccountCard(ViewGroup cv, Json accJson) {
		View view = View.inflate(getContext(), R.layout.view_plans, null);
		AccountType type = (AccountType) accJson.opt("accountType");
		// Records without accountType are bound as JIT alerts, which is how the JIT entries added
		// in renderAlertCards get their layout.
		if (type != null) {
			bindAccountCard(view, accJson);
		} else {
			bindJitCard(view, accJson);
		}
		__.screen.addLinearContent(getContext(), cv, view);
	}

	/**
	 * Fills one red alert row for an account: icon, title, balance text with validity, a hide
	 * button and a click that carries the recharge filter names.
	 */
	private void bindAccountCard(View view, Json accJson) {
		AccountType type = (AccountType) accJson.opt("accountType");
		JsonArray subtypes = accJson.optNewJsonArray("subtypes");
		String key = accJson.optString("key", null);
		// -Double.MAX_VALUE marks a missing expiry or balance; a negative balance switches the
		// subtitle to the expiry text below.
		double expiry = accJson.optDouble("expiry", -Double.MAX_VALUE);
		double amount = accJson.optDouble("bestBalance", -Double.MAX_VALUE);
		boolean active = accJson.optBoolean("isActive", false);

		Json rechargeJson = findRechargeForAccount(type, subtypes);
		// Zero when no past recharge matches, which disables the recharge-cost subtitle for RATE
		// and ROAMING.
		int rechargeValue = (rechargeJson != null) ? rechargeJson.optInt("rc", 0) : 0;
		final int icon = type.iconId;
		// RATE accounts use the rupee symbol as their circle text; other types use their own
		// iconId.
		final int resId = (type == AccountType.RATE) ? R.string.rupee_symbol : icon;

		__.screen.setTextInCircleView(view, R.id.accinfo_icon, resId);
		String op = simJson.getString("op");
		String title = (type == AccountType.POINT) ? AccountUtils.getTitleForPoint(op, subtypes) : AccountUtils.getTitle(type, subtypes);
		String expiryTime = __.screen.getString(R.string.expiry_valid_till, FancyTimeFormatter.getFancyDateTime((long) expiry));
		// Validity is left out for MAIN accounts and for an expiry already past; otherwise it is
		// ", " plus the expiry text.
		String validity = (((expiry < __.date.getTime()) || type == AccountType.MAIN) ? "" : ", " + expiryTime);
		String balance;

		// RATE or ROAMING with a known recharge shows its cost; otherwise POINT gets the
		// operator's point format and the rest the plain amount.
		if ((type == AccountType.RATE || type == AccountType.ROAMING) && (rechargeValue > 0)) {
			balance = AccountUtils.getSimpleRechargeCost(rechargeValue, false) + (!active ? __.screen.getString(R.string.will_resume_text) : validity);
		} else if (type == AccountType.POINT) {
			balance = AccountUtils.getSimpleAmountForPoint(op, amount) + validity;
		} else {
			String normalBalance = AccountUtils.getSimpleAmount(type, amount);
			// A negative amount (missing balance) shows the expiry text, suffixed by the resume
			// text when the account is inactive; otherwise amount plus either the resume text or
			// the validity.
			balance = (amount < 0) ? expiryTime + (active ? "" : __.screen.getString(R.string.will_resume_text)) : normalBalance + (!active ? __.screen.getString(R.string.will_resume_text) : validity);
		}
		__.screen.setText(view, R.id.accinfo_title, title);
		__.screen.setText(view, R.id.accinfo_subtitle, balance);
		__.screen.setTextColor(view, R.id.accinfo_subtitle, R.color.red_error);

		Bundle args = new Bundle(1);
		args.putString("acc_key", key);
		// The hide button and the row click both get the account key through the same args Bundle.
		view.findViewById(R.id.plans_day).setOnClickListener(new HideAlertAccountClick(this, args, accJson));

		ArrayList rechargeTag = RechargeFilter.getFilterNamesForAccSubtype(subtypes);
		view.setOnClickListener(new AlertAccountClick(this, args, type, rechargeTag));
	}

	private void bindJitCard(View view, Json accJson) {
		String id = accJson.getString("id");
		int resId;
		String title, subtitle;
		ArrayList categories = new ArrayList();
		SuggestionCategory category;
		// HIGH_RATE_JIT shows the rate per second with a calling category; ROAMING_JIT shows the
		// deduction and adds the ROAMING filter for the plan browser.
		switch (id) {
			case "HIGH_RATE_JIT": {
				double ratePerSec = accJson.getDouble("ratePerSec");
				title = getString(R.string.high_rate_jit_title);
				subtitle = getString(R.string.high_rate_jit_body, __.number.roundStripped(ratePerSec) + " p/s");
				category = SuggestionCategory.CALLING;
				resId = R.string.rupee_symbol;
				break;
			}
			case "ROAMING_JIT": {
				double balance = accJson.getDouble("deduction");
				title = getString(R.string.roaming_jit_title);
				subtitle = getString(R.string.roaming_jit_body, AccountUtils.getSimpleAmount(AccountType.MAIN, balance));
				resId = R.string.roaming_linedraw;
				category = SuggestionCategory.OTHERS;
				categories.add(RechargeFilter.ROAMING.name());
				break;
			}
			default: {
				// Ids other than these two reach here only if a caller skips the id check made in
				// onMuEvent.
				throw new ResponseBugException("Un-supported JIT id " + id);
			}
		}
		((MuCircleView) view.findViewById(R.id.accinfo_icon)).setText(getString(resId));
		__.screen.setText(view, R.id.accinfo_title, title);
		__.screen.setText(view, R.id.accinfo_subtitle, subtitle);
		__.screen.setTextColor(view, R.id.accinfo_subtitle, R.color.red_error);

		Bundle args = new Bundle(1);
		args.putString("jit_key", id);
		view.findViewById(R.id.plans_day).setOnClickListener(new HideAlertJitClick(this, args, accJson));
		view.setOnClickListener(new AlertJitClick(this, args, category, categories));
	}

	/**
	 * Removes every alert with this id, keeping jitAlerts at one entry per id when the caller adds
	 * afterwards.
	 */
	private void removeJitAlert(String alertId) {
		for (Iterator iterator = jitAlerts.iterator(); iterator.hasNext(); ) {
			Json json = (Json) iterator.next();
			String jitId = json.getString("id");
			if (__.string.equals(jitId, alertId))
				iterator.remove();
		}
	}

	/**
	 * Returns the first recharge whose tags map to this type alone; if none does, the first
	 * recharge whose tags include the type among others.
	 */
	private Json findRechargeForAccount(AccountType type, List subtypes) {
		Json fallbackRecharge = null;
		for (Iterator iterator = pastRecharges.iterator(); iterator.hasNext(); ) {
			Json rechargeJson = (Json) iterator.next();
			List accountTypes = new ArrayList();
			JsonArray rechargeTag = rechargeJson.optNewJsonArray("rechargeTags");
			for (Iterator iterator2 = rechargeTag.iterator(); iterator2.hasNext(); ) {
				String tag = (String) iterator2.next();
				AccountType accType = RechargeTag.getAccountType(tag);
				// Tags without an account type are skipped and do not count toward the single-type
				// test.
				if (accType == null) continue;
				if (accType == AccountType.RATE) {
					// A RATE tag counts only when every subtype of the account also appears among
					// the recharge's tags; with no subtypes it counts as is.
					if (subtypes != null && !subtypes.isEmpty()) {
						boolean isValid = true;
						for (Iterator i = subtypes.iterator(); i.hasNext(); ) {
							String subtype = (String) i.next();
							if (!rechargeTag.contains(subtype)) isValid = false;
						}
						if (isValid) accountTypes.add(accType);
					} else {
						accountTypes.add(accType);
					}
				} else {
					accountTypes.add(accType);
				}
			}
			// With tags mapping to [RATE, DATA] a DATA account keeps this as a fallback; a later
			// recharge mapping to [DATA] alone is returned at once.
			if (accountTypes.contains(type)) {
				if (accountTypes.size() == 1)
					return rechargeJson;
				else if (fallbackRecharge == null)
					fallbackRecharge = rechargeJson;
			}
		}
		return fallbackRecharge;
	}

	private void addUsageCard() {
		liveCard = __.screen.getCardLayout(getContext(), R.layout.view_usage, R.string.usages_text);
		// The prepaid ad goes right after this card.
		adAnchorView = liveCard;
		/* Vaaduka usage events refresh the minute summary */
		__.eventBus.subscribe(this, "Vaaduka.UsageNew.eventId", "Vaaduka.UsageUpdated.eventId", "Vaaduka.UsageRemoved.eventId");
		refreshUsage();
		cardContainer.addView(liveCard);
	}

	/**
	 * Rebinds both halves of the usage card in place; it needs liveCard, so it only works after
	 * addUsageCard.
	 */
	private void refreshUsage() {
		View minuteInfoLayout = liveCard.findViewById(R.id.usageview_voice);
		ViewGroup dataCard = (ViewGroup) liveCard.findViewById(R.id.usageview_data);
		bindDataUsageCard(dataCard);
		bindVoiceBalance((ViewGroup) minuteInfoLayout);
	}

	/**
	 * Sums every value in the 7-day minute map; a total of 0 shows the no-usage text, otherwise
	 * the total formatted as VOICE.
	 */
	private void bindVoiceBalance(ViewGroup leftHours) {
		Iterator iterator = last7DaysMinSummary.keys();
		double amount = 0;
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			amount += last7DaysMinSummary.optDouble(key, 0);
		}
		if (amount == 0) {
			__.screen.setText(leftHours, R.id.usageview_allowed, getString(R.string.usages_nousage));
			__.screen.setVisibility(leftHours, R.id.usageview_messagedisplay, View.VISIBLE);
			__.screen.setText(leftHours, R.id.usageview_messagedisplay, R.string.usages_forlast7days);
		} else {
			__.screen.setText(leftHours, R.id.usageview_allowed, AccountUtils.getSimpleAmount(AccountType.VOICE, amount));
			__.screen.setVisibility(leftHours, R.id.usageview_messagedisplay, View.VISIBLE);
			__.screen.setText(leftHours, R.id.usageview_messagedisplay, getString(R.string.usages_forlast7days));
		}

		Button more = (Button) leftHours.findViewById(R.id.usageview_buttonmore);
		more.setVisibility(View.VISIBLE);
		more.setText(R.string.usage_troubleinusage);
		more.setOnClickListener(new TroubleClick(this));

		Button tryBills = (Button) leftHours.findViewById(R.id.usageview_buttonviewdata);
		tryBills.setText(getString(R.string.usage_tryinbills));
		tryBills.setOnClickListener(new SimLiveBillClick(this));
	}

	/**
	 * The live data subscription is made only when usage access is not missing, because only then
	 * does the card show metered data.
	 */
	private void bindDataUsageCard(ViewGroup dataCard) {
		// Usage access applies only from Android M on, so older versions go straight to the
		// balance card.
		boolean permissionRequired = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !PermissionGroup.APPS_USAGE.hasPermission();
		if (permissionRequired) {
			bindDataPermissionCard(dataCard);
		} else {
			/* DataMeter.LiveData.EventId : Invoked when data usages is updated */
			__.eventBus.subscribe(this, "DataMeter.LiveData.EventId");
			bindPrepaidBalanceCard(dataCard);
		}

		Button more = (Button) dataCard.findViewById(R.id.usageview_buttonmore);
		more.setVisibility(View.VISIBLE);
		more.setText(getString(R.string.app_data_usage));
		more.setOnClickListener(new SimAppUsageClick(this));
	}

	/**
	 * Sums the data usage map, e.g. values 100 and 200 give 300, shown formatted as DATA.
	 */
	private void bindPrepaidBalanceCard(View dataCard) {
		Iterator iterator = dataUsageLast6Days.keys();
		long amount = 0;
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			amount += dataUsageLast6Days.optLong(key, 0);
		}
		// A null liveData counts as zero usage today.
		double tdyUsage = (liveData != null) ? liveData.optLong("tdyUsg", 0) : 0;

		// Only when both today's usage and the map sum are zero is the no-usage text shown.
		if (tdyUsage == 0 && amount == 0) {
			__.screen.setText(dataCard, R.id.usageview_allowed, getString(R.string.usage_nousage));
			__.screen.setText(dataCard, R.id.usageview_messagedisplay, R.string.usages_permissionmessage);
			__.screen.setVisibility(dataCard, R.id.usageview_messagedisplay, View.VISIBLE);
			__.screen.setVisibility(dataCard, R.id.usageview_allowed, View.VISIBLE);
		} else {
			__.screen.setVisibility(dataCard, R.id.usageview_allowed, View.VISIBLE);
			__.screen.setText(dataCard, R.id.usageview_allowed, AccountUtils.getSimpleAmount(AccountType.DATA, amount));
			__.screen.setVisibility(dataCard, R.id.usageview_messagedisplay, View.VISIBLE);
			__.screen.setText(dataCard, R.id.usageview_messagedisplay, getString(R.string.usages_forlast7days));
		}

		Button balanceLayout = (Button) dataCard.findViewById(R.id.usageview_buttonviewdata);
		balanceLayout.setVisibility(View.VISIBLE);
		balanceLayout.setText(R.string.yesterdaysusage_text);
		balanceLayout.setOnClickListener(new SimDataUsageClick(this));
	}

	/**
	 * Shows an unchecked switch in place of the balance; PermitSwitchListener handles turning it
	 * on.
	 */
	private void bindDataPermissionCard(View dataCard) {
		__.screen.setVisibility(dataCard, R.id.usageview_buttonviewdata, View.GONE);
		__.screen.setVisibility(dataCard, R.id.usageview_switch, View.VISIBLE);
		__.screen.setText(dataCard, R.id.usageview_messagedisplay, R.string.usages_automatictrack);
		__.screen.setVisibility(dataCard, R.id.usageview_allowed, View.GONE);
		__.screen.setVisibility(dataCard, R.id.usageview_messagedisplay, View.VISIBLE);

		Switch s = (Switch) dataCard.findViewById(R.id.usageview_switch);
		s.setChecked(false);
		s.setVisibility(View.VISIBLE);
		s.setOnCheckedChangeListener(new PermitSwitchListener(this));
	}

	/**
	 * Opens the usage-access settings screen, then schedules PermissionRunnable after 300 ms and
	 * registers an app-ops watcher for the usage-stats op.
	 */
	final void openUsageAccessSettings() {
		startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
		Handler handler = new Handler();
		handler.postDelayed(new PermissionRunnable(this), 300L);
		// Captured before the user can change it, so AppOpsListener can compare the permission
		// against its state at this moment.
		final boolean initialPermission = PermissionGroup.APPS_USAGE.hasPermission();
		AppOpsListener listener = new AppOpsListener(this, initialPermission);
		AppOpsManager aom = (AppOpsManager) __.app.getContext().getSystemService(Context.APP_OPS_SERVICE);
		// The watcher is given the package name and is notified when the usage-stats mode changes.
		aom.startWatchingMode("android:get_usage_stats", "in.zalridor.bi", listener);
	}

	private void addLiveDataCard() {
		View cardLayout = LayoutInflater.from(getContext()).inflate(R.layout.view_heading_live, cardContainer, false);
		boolean everConnected = (boolean) __.app.getGlobalSetting("accServiceEverConnected", false);
		// Live data is shown only once the accessibility service has connected at some point;
		// otherwise the card prompts to enable it.
		if (everConnected) {
			/* DataMeter.LiveData.EventId : Invoked when data usages is updated */
			__.eventBus.subscribe(this, "DataMeter.LiveData.EventId");
			bindLiveDataInfo(cardLayout);
		} else {
			ViewGroup cv = (ViewGroup) cardLayout.findViewById(R.id.viewheading_live_container);
			showAccessPrompt(cv);
		}
		cardContainer.addView(cardLayout);
	}

	private void bindLiveDataInfo(View cardLayout) {
		ViewGroup cv = (ViewGroup) cardLayout.findViewById(R.id.viewheading_live_container);
		String message = getString(R.string.live_tracking_title);
		__.screen.setCardLayoutTitle(cv, message);
		bindPrepaidDataCardsGroup(cv);
	}
	//endregion
	//region Render Postpaid data
	private void renderPostpaidCards() {
		addPostpaidHeaderCard();
		addPostpaidSectionCards();
		addPostpaidUsageCard();
	}

	// LAYOUT: view_heading
	// Reuse of prepaid layout
	private void addPostpaidHeaderCard() {
		final View view = View.inflate(getContext(), R.layout.view_heading, null);
		ViewGroup container = (ViewGroup) view.findViewById(R.id.viewheading_container);
		String op = simJson.getString("op");
		// The title joins the operator's display name with the bill-period label.
		String title = Operator.getUiOperatorName(op) + ", " + getString(R.string.bill_period);

		__.screen.setCardLayoutTitle(container, title);
		__.screen.setCardLayoutContent(getContext(), container, R.layout.view_bill);
		// The postpaid summary may be empty, in which case the no-usage layout replaces the
		// breakdown.
		bindPostpaidSummary(container, postpaidBillSummary);
		container.findViewById(R.id.bill_missing).setOnClickListener(new TroubleClick2(this));
		cardContainer.addView(view);
	}

	private void addPostpaidUsageCard() {
		View cardLayout = View.inflate(getContext(), R.layout.view_heading_live, null);
		ViewGroup cv = (ViewGroup) cardLayout.findViewById(R.id.viewheading_live_container);
		// The same global flag as in the prepaid live card decides between live data with its
		// subscriptions and the enable prompt.
		boolean sublistener = (boolean) __.app.getGlobalSetting("accServiceEverConnected", false);
		if (sublistener) {
			/* DataMeter.LiveData.EventId : Invoked when data usages is updated */
			__.eventBus.subscribe(this, "DataMeter.LiveData.EventId", "Vaaduka.AccountNew.eventId", "Vaaduka.AccountUpdated.eventId", "Vaaduka.AccountRemoved.eventId");
			showLiveDataCard(cv, "addPostpaidDataUsageCard");
		} else {
			showAccessPrompt(cv);
		}
		cardContainer.addView(cardLayout);
	}

	private void addPostpaidSectionCards() {
		View cardLayout = View.inflate(getContext(), R.layout.view_heading_full, null);
		cardLayout.findViewById(R.id.view_header).setVisibility(View.VISIBLE);
		// The postpaid ad goes right after this card; for postpaid it sits at index 2, after the
		// accessibility and header cards.
		adAnchorView = cardLayout;

		bindPostpaidPlanCard((ViewGroup) cardLayout.findViewById(R.id.viewhead_pendingbill_plan), simJson);
		bindMoreCard((ViewGroup) cardLayout.findViewById(R.id.viewhead_pendingbill_more));
		cardContainer.addView(cardLayout);
	}

	private void bindMoreCard(ViewGroup moreView) {
		moreView.setVisibility(View.VISIBLE);
		__.screen.setCardLayoutTitle(moreView, getString(R.string.discover_title));
		__.screen.setCardLayoutContent(getContext(), moreView, R.layout.singleitem_simple);
		View v = moreView.findViewById(R.id.singleitem_simple);
		((MuCircleView)v.findViewById(R.id.itemsingle_circle)).setText(getString(R.string.postpaid_postbill_header));
		__.screen.setText(v, R.id.itemsingle_messagedisplay, getString(R.string.discover_post_bill_payment));
		v.setOnClickListener(new PayPostBillClick(this));
	}

	private void bindPostpaidPlanCard(ViewGroup miniCard, Json simJson) {
		String simOp = simJson.optString("op", null);
		String cir = simJson.optString("cir", null);
		miniCard.setVisibility(View.VISIBLE);
		__.screen.setCardLayoutTitle(miniCard, getString(R.string.pending_bill_title));
		__.screen.setCardLayoutContent(getContext(), miniCard, R.layout.singleitem_simple);
		View v = miniCard.findViewById(R.id.singleitem_simple);
		((MuCircleView)v.findViewById(R.id.itemsingle_circle)).setText(getString(R.string.pay_bill_short));
		// PendingBillClick gets the SIM's operator and circle, either of which may be null.
		__.screen.setText(miniCard, R.id.itemsingle_messagedisplay, getString(R.string.add_date));
		v.setOnClickListener(new PendingBillClick(this, simOp, cir));
	}

	private void bindPostpaidSummary(ViewGroup container, Json summJson) {
		__.log.debug("onPostpaidSummary: {}", summJson);
		// An empty summary and a summary totalling zero minutes both end in the no-usage card.
		if (summJson.isEmpty()) {
			showNoUsageCard(container);
			return;
		}

		// Missing categories read as 0 seconds because optNewJson supplies an empty object.
		int localInNetSecs = summJson.optNewJson("localInNet").optInt("durationSec", 0);
		int localOffNetSecs = summJson.optNewJson("localOffNet").optInt("durationSec", 0);

		int stdInNetSecs = summJson.optNewJson("stdInNet").optInt("durationSec", 0);
		int stdOffNetSecs = summJson.optNewJson("stdOffNet").optInt("durationSec", 0);

		int fixedLineStdSecs = summJson.optNewJson("fixedLineSTD").optInt("durationSec", 0);
		int fixedLineLocalSecs = summJson.optNewJson("fixedLineLocal").optInt("durationSec", 0);

		int isdSecs = summJson.optNewJson("isd").optInt("durationSec", 0);
		int roamInSecs = summJson.optNewJson("roamingIncoming").optInt("durationSec", 0);
		int roamOutSecs = summJson.optNewJson("roamingOutGoing").optInt("durationSec", 0);

		long localTotalMins = AccountUtils.secsToMins(localInNetSecs + localOffNetSecs);
		long stdTotalMins = AccountUtils.secsToMins(stdInNetSecs + stdOffNetSecs);
		// The third bucket, shown as ISD, also takes fixed-line STD, fixed-line local and both
		// roaming directions.
		long isdTotalMins = AccountUtils.secsToMins(fixedLineStdSecs + fixedLineLocalSecs + isdSecs + roamInSecs + roamOutSecs);

		long totalMins = localTotalMins + stdTotalMins + isdTotalMins;
		// Only a positive total reaches bindUsageBreakdown, which divides by it.
		if (totalMins <= 0) {
			showNoUsageCard(container);
			return;
		} else {
			bindUsageBreakdown(container, totalMins, localTotalMins, stdTotalMins, isdTotalMins);
		}
	}

	private void showNoUsageCard(ViewGroup container) {
		__.log.warn("Came to paint no usage Summary card");
		__.screen.setCardLayoutContent(getContext(), container, R.layout.usageview_messagedisplay);
		__.screen.setText(container, R.id.nousage_messagedisplay, R.string.last_month_no_summary_message);
	}

	/**
	 * Swaps the card content for the speedometer layout, writes the four minute labels and
	 * animates the STD share.
	 */
	private void bindUsageBreakdown(ViewGroup container, long totalMins, long localTotalMins, long stdTotalMins, long isdTotalMins) {
		__.screen.setCardLayoutContent(getContext(), container, R.layout.view_speedmeter);

		final String totalMinutes = getString(R.string.total_minutes, String.valueOf(totalMins));
		final String localMinutes = getString(R.string.local_minutes, String.valueOf(localTotalMins));
		final String stdMinutes = getString(R.string.std_minutes, String.valueOf(stdTotalMins));
		final String isdMinutes = getString(R.string.isd_minutes, String.valueOf(isdTotalMins));

		__.screen.setText(container, R.id.speedometer_total, totalMinutes);
		__.screen.setText(container, R.id.speedometer_std, stdMinutes);
		__.screen.setText(container, R.id.speedometer_local, localMinutes);
		__.screen.setText(container, R.id.speedometer_isd, isdMinutes);

		// The STD share is scaled to 360 with the multiply done before the integer divide: local
		// 60, STD 30, ISD 0 gives total 90 and progress (360*30)/90 = 120.
		final int progressPortion = (int) ((360 * stdTotalMins) / (totalMins));
		// Animates progress from 0 to that value over 2000 ms, slowing down near the end.
		ObjectAnimator progressAnimator = ObjectAnimator.ofInt((ProgressBar) container.findViewById(R.id.speedometer_progressbar), "progress", 0, progressPortion);
		progressAnimator.setDuration(2000);
		progressAnimator.setInterpolator(new DecelerateInterpolator());
		progressAnimator.start();
	}
	//endregion
	//region Common prepaid cards
	private void bindPrepaidDataCardsGroup(ViewGroup cv) {
		__.screen.setCardLayoutContent(getContext(), cv, R.layout.dataview_prepaided);

		// The SIM has a balance when liveData exists and either its bal is above 0 or its subtypes
		// contain "unlimited".
		boolean hasSimBalance = liveData != null && (liveData.optLong("bal", 0) > 0
				|| liveData.optNewJsonArray("subtypes").contains("unlimited"));
		boolean hasMainAccount = false;
		Json mainAccount = null;
		// The first MAIN account in list order is used; the list was sorted by ExpiryComparator on
		// load.
		for (Iterator iterator = accounts.iterator(); iterator.hasNext(); ) {
			Json json = (Json) iterator.next();
			AccountType type = (AccountType) json.opt("accountType");
			if (type == AccountType.MAIN) {
				mainAccount = json;
				hasMainAccount = true;
				break;
			}
		}

		View index = cv.findViewById(R.id.dataview_prepaided_pack);
		View pack = cv.findViewById(R.id.dataview_prepaided_data);
		// The main card is given !hasSimBalance, while the data card below is given hasSimBalance
		// in its unknownTariff slot.
		bindPostpaidMainCard(index, mainAccount, !hasSimBalance);
		// When hasSimBalance is true liveData is non-null, which the data card's balance branch
		// depends on.
		bindPrepaidDataCard(pack, liveData, hasSimBalance, !hasMainAccount);
		bindPrepaidSectionFooter(cv);
	}

	/**
	 * Three states: no main account and no SIM balance shows the unknown view; no main account
	 * with a balance shows placeholders; a main account shows its balance.
	 */
	private void bindPostpaidMainCard(View view, Json accountJson, boolean unknownTariff) {
		__.screen.setText(view, R.id.cardAccount_title, R.string.main_balance_title);
		if (accountJson == null) {
			if (unknownTariff) {
				__.screen.setVisibility(view, R.id.prepaided_unknown, View.VISIBLE);
				View billView = view.findViewById(R.id.prepaided_unknown);
				setAccountClickWithFilters(billView, AccountType.MAIN, Collections.emptyList());
			} else {
				__.screen.setVisibility(view, R.id.prepaided_available, View.VISIBLE);
				__.screen.setText(view, R.id.fixeddeposit_maturity, R.string.add_date);
				TextView smsView = (TextView) view.findViewById(R.id.cardAccount_message);
				smsView.setVisibility(View.VISIBLE);
				smsView.setText(R.string.sim_message_unknown);

				setAccountClick(view.findViewById(R.id.fixeddeposit_title), AccountType.MAIN);
				View plansCard = view.findViewById(R.id.cardAccount_day);
				__.screen.setText(view, R.id.fixeddeposit_maturity, R.string.add_date);
				setAccountClickWithFilters(plansCard, AccountType.MAIN, Collections.emptyList());
			}
			return;
		}

		__.screen.setVisibility(view, R.id.prepaided_available, View.VISIBLE);
		double balance = accountJson.getDouble("bestBalance");
		String balanceDetail = AccountUtils.getSimpleAmount(AccountType.MAIN, balance);

		Iterator iterator = accounts.iterator();
		boolean rateAvailable = false;
		while (iterator.hasNext()) {
			Json accJson = (Json) iterator.next();
			AccountType accountType = (AccountType) accJson.opt("accountType");
			ParseSource source = (ParseSource) accJson.opt("source");
			// Any RATE account not entered by the user switches the label from standard rate to
			// current rate.
			if (accountType == AccountType.RATE && source != ParseSource.USER_INPUT) {
				rateAvailable = true;
				break;
			}
		}

		String plansDetail = getString(rateAvailable ? R.string.current_rate : R.string.standard_rate);
		long timestamp = accountJson.optLong("lastParseTs", Long.MIN_VALUE);
		// Long.MIN_VALUE means never parsed, shown as the add-date text.
		String maturityDate = (timestamp != Long.MIN_VALUE) ? FancyTimeFormatter.getFancyDateTime(timestamp) : getString(R.string.add_date);

		TextView balanceView = (TextView) view.findViewById(R.id.cardAccount_amount);
		balanceView.setVisibility(View.VISIBLE);
		balanceView.setText(balanceDetail);
		TextView plansView = (TextView) view.findViewById(R.id.cardAccount_plans);
		plansView.setVisibility(View.VISIBLE);
		plansView.setText(plansDetail);
		__.screen.setText(view, R.id.fixeddeposit_maturity, maturityDate);

		setAccountClickWithFilters(view.findViewById(R.id.cardAccount_day), AccountType.MAIN, Collections.emptyList());
		setCardClick((View) view.findViewById(R.id.fixeddeposit_title), accountJson);
	}

	/**
	 * When unknownTariff is false the card shows the unknown view or placeholders depending on
	 * noMainAccount; otherwise it shows the live balance and expiry.
	 */
	private void bindPrepaidDataCard(View view, Json liveJson, boolean unknownTariff, boolean noMainAccount) {
		__.screen.setText(view, R.id.cardAccount_title, R.string.postpaid_data_title);
		if (!unknownTariff) {
			if (noMainAccount) {
				__.screen.setVisibility(view, R.id.prepaided_unknown, View.VISIBLE);
				View viewUnknown = view.findViewById(R.id.prepaided_unknown);
				setAccountClickWithFilters(viewUnknown, AccountType.DATA, Collections.emptyList());
			} else {
				__.screen.setVisibility(view, R.id.prepaided_available, View.VISIBLE);
				__.screen.setText(view, R.id.fixeddeposit_maturity, R.string.add_date);
				TextView messageDisplay = (TextView) view.findViewById(R.id.cardAccount_message);
				messageDisplay.setVisibility(View.VISIBLE);
				messageDisplay.setText(R.string.sim_message_unknown);

				setAccountClick(view.findViewById(R.id.fixeddeposit_title), AccountType.DATA);
				View addBtn = view.findViewById(R.id.cardAccount_day);
				__.screen.setText(view, R.id.fixeddeposit_maturity, R.string.add_date);
				setAccountClickWithFilters(addBtn, AccountType.DATA, Collections.emptyList());
			}
			return;
		}

		__.screen.setVisibility(view, R.id.prepaided_available, View.VISIBLE);
		double balance = liveJson.optDouble("bal", -Double.MAX_VALUE);
		List subtypes = liveJson.optNewJsonArray("subtypes");
		String balanceDetail;

		// Unlimited packs show a label instead of a balance
		String accKey = liveJson.optString("accKey", null);
		long exp = liveJson.optLong("exp", Long.MIN_VALUE);
		// Only an active account with this key on this SIM is found; without one, expiry, health
		// and parse time fall back to defaults.
		Json accountJson = findAccountBySerialKey(accKey);
		long accountExp = accountJson != null ? accountJson.optLong("expiry", Long.MIN_VALUE) : Long.MIN_VALUE;

		// Unlimited packs show the unlimited data label instead of the formatted balance.
		boolean isUnlimited = subtypes.contains("unlimited");
		if (isUnlimited) {
			balanceDetail = getString(R.string.unlimited) + " " + getString(R.string.data_text);
		} else {
			balanceDetail = AccountUtils.getSimpleAmount(AccountType.DATA, balance);
		}

		TextView availableView = (TextView) view.findViewById(R.id.cardAccount_amount);
		availableView.setVisibility(View.VISIBLE);
		availableView.setText(balanceDetail);
		TextView expiryView = (TextView) view.findViewById(R.id.cardAccount_plans);
		expiryView.setVisibility(View.VISIBLE);
		String expiryDate;
		if (exp > 0) {
			// A known account expiry that differs from the live one wins: live exp 1000 with
			// account expiry 2000 shows 2000; a missing account expiry keeps 1000.
			exp = (accountExp != Long.MIN_VALUE && accountExp != exp) ? accountExp : exp;
			expiryDate = getString(R.string.expiry_label) + " " + FancyTimeFormatter.getFancyDateTime(exp);
			expiryView.setText(expiryDate);

			// Red only when the matched account is flagged unhealthy.
			boolean isUnHealthy = (accountJson != null) && accountJson.optBoolean("unHealthy", false);
			if (isUnHealthy) expiryView.setTextColor(__.screen.getColor(R.color.red_error));
		} else {
			expiryView.setText(R.string.usage_setup);
		}

		setCardClick((View) view.findViewById(R.id.fixeddeposit_title), accountJson);

		// Without a matched account the parse time stays Long.MIN_VALUE, shown as the add-date
		// text.
		long timestamp = Long.MIN_VALUE;
		if (accountJson != null) {
			timestamp = accountJson.optLong("lastParseTs", Long.MIN_VALUE);
		}

		View plansCard = view.findViewById(R.id.cardAccount_day);
		String maturityDate = (timestamp != Long.MIN_VALUE) ? FancyTimeFormatter.getFancyDateTime(timestamp) : getString(R.string.add_date);
		__.screen.setText(view, R.id.fixeddeposit_maturity, maturityDate);
		// The plans button filters by the live data's subtypes, unlike the main card which passes
		// an empty list.
		setAccountClickWithFilters(plansCard, AccountType.DATA, liveJson.optStringList("subtypes"));
	}

	private void setAccountClick(View view, AccountType accountType) {
		SimAccountInfoClick click = new SimAccountInfoClick(this, accountType);
		view.setOnClickListener(click);
	}

	private void setAccountClickWithFilters(View view, AccountType type, final List subTypes) {
		view.setOnClickListener(new DialUssdClick(this, type, subTypes));
	}

	private void setCardClick(View view, Json accountJson) {
		view.setOnClickListener(new SimAccountDetailClick(this, accountJson));
	}

	private void showAccessPrompt(final ViewGroup cv) {
		// Postpaid and prepaid use different title and body strings; the enable button gets
		// AccountStopClick in both cases.
		String title = isPostpaid ? getString(R.string.postpaid_sim_browsing_title) : getString(R.string.live_tracking_title);
		__.screen.setCardLayoutTitle(cv, title);
		__.screen.setCardLayoutContent(getContext(), cv, R.layout.view_accessibility);
		final int resId = (isPostpaid) ? R.string.postpaid_sim_browsing_info : R.string.accessibility_enable_message;

		__.screen.setText(cv, R.id.acc_missing, resId);
		View footer = __.screen.setCardLayoutButtons(getContext(), cv, getString(R.string.accessibility_enable_button), null);

		footer.findViewById(R.id.buttons_ok).setOnClickListener(new AccountStopClick(this));
	}
	//endregion

	//region Prepaid specific
	/*---------------------------------------Data Pack Magic Code----------------------------------------*/
	private void bindPrepaidSectionFooter(ViewGroup cv) {
		View view = cv.findViewById(R.id.dataview_pack_all);

		View packAll = view.findViewById(R.id.packs_all);
		// The full pack list starts collapsed; PackToggleClick gets the button, the list and the
		// expand view to switch it.
		packAll.setVisibility(View.GONE);

		View packMenuMore = view.findViewById(R.id.dataview_packmenu_more);
		// The tag is reset to 1 each time the footer is bound.
		packMenuMore.setTag(1);
		View packmenuExpand = view.findViewById(R.id.dataview_packmenu_expand);
		packMenuMore.setOnClickListener(new PackToggleClick(this, packMenuMore, packAll, packmenuExpand));

		/* Adds Plan menu button */
		Button browseView = (Button) view.findViewById(R.id.dataview_add);
		browseView.setVisibility(View.VISIBLE);
		browseView.setOnClickListener(new AddPackClick(this));
		bindAccountList(view);
	}

	/**
	 * Lists every account except MAIN and DATA, which have their own cards; an empty list shows
	 * the missing text instead.
	 */
	private void bindAccountList(View view) {
		List accountList = new ArrayList();
		for (Iterator iterator = accounts.iterator(); iterator.hasNext(); ) {
			Json json = (Json) iterator.next();
			AccountType accountType = (AccountType) json.opt("accountType");
			if (accountType != AccountType.MAIN && accountType != AccountType.DATA) {
				accountList.add(json);
			}
		}


		ViewGroup accountContainer = (ViewGroup) view.findViewById(R.id.packmenu_container);
		TextView emptyAccountMessage = (TextView) view.findViewById(R.id.packmenu_missing);

		if (accountList.isEmpty()) {
			accountContainer.setVisibility(View.GONE);
			emptyAccountMessage.setVisibility(View.VISIBLE);
		} else {
			emptyAccountMessage.setVisibility(View.GONE);
			accountContainer.setVisibility(View.VISIBLE);
			accountContainer.removeAllViews();

			for (int i = 0; i < accountList.size(); i++) {
				Json json = (Json) accountList.get(i);
				// Dividers go on every row but the last: with 3 accounts rows 0 and 1 get one.
				addRechargeCard(accountContainer, json, i < accountList.size() - 1); // to avoid adding divider to last card
			}
		}
	}

	private void addRechargeCard(ViewGroup cv, Json accJson, boolean needShowDivider) {
		LayoutInflater inflater = LayoutInflater.from(getContext());

		View view = inflater.inflate(R.layout.view_packinfo_allpacks, cv, false);
		AccountType accountType = (AccountType) accJson.opt("accountType");
		// Subtypes may be null here, so each branch below checks before use.
		List subTypes = accJson.optJsonArray("subtypes", null);
		double balanceValue = accJson.optDouble("bestBalance", -Double.MAX_VALUE);
		int rechargeValue = accJson.optInt("rechargeValue", Integer.MIN_VALUE);
		long expiryTimestamp = accJson.optLong("expiry", Long.MIN_VALUE);
		boolean unhealthy = accJson.optBoolean("unHealthy", false);
		String detail;
		ParseSource source = (ParseSource) accJson.opt("source");
		// Unlimited packs show only their title; otherwise RATE, SMS without subtypes and POINT
		// each have their own format, and the rest show amount plus title.
		if ((subTypes != null) && subTypes.contains("unlimited")) {
			detail = AccountUtils.getTitle(accountType, subTypes);
		} else if (accountType == AccountType.RATE) {
			// User-entered RATE accounts show only their subtypes; parsed ones show the recharge
			// label when the value is positive, followed by the built subtitle.
			if (source == ParseSource.USER_INPUT) {
				detail = AccountUtils.getUiSubtype(subTypes);
			} else {
				String talktimeLabel = (rechargeValue > 0) ? getString(R.string.recharge_label, AccountUtils.getRechargeCost(rechargeValue, false).first) + ", " : "";
				detail = talktimeLabel + buildAccountSubtitle(accountType, subTypes);
			}
		} else if ((accountType == AccountType.SMS) && ((subTypes == null) || (subTypes.isEmpty()))) {
			detail = AccountUtils.getSimpleAmount(accountType, balanceValue, true);
		} else if (accountType == AccountType.POINT) {
			String op = simJson.getString("op");
			detail = AccountUtils.getSimpleAmountForPoint(op, balanceValue);
		} else {
			detail = AccountUtils.getSimpleAmount(accountType, balanceValue, true) + ", " + AccountUtils.getTitle(accountType, subTypes);
		}
		__.screen.setText(view, R.id.packinfo_title, detail);

		TextView expiryView = (TextView) view.findViewById(R.id.packinfo_subtitle);
		// An expiry above 0 shows the expiry label, red when unhealthy; otherwise the setup text
		// in grey.
		if (expiryTimestamp > 0) {
			String expiryDate = FancyTimeFormatter.getFancyDateTime(expiryTimestamp);
			String expiryLabel = getString(R.string.expiry_label).concat(" " + expiryDate);
			expiryView.setText(expiryLabel);
			if (unhealthy)
				expiryView.setTextColor(__.screen.getColor(R.color.red_error));
		} else {
			expiryView.setText(R.string.usage_setup_new);
			expiryView.setTextColor(__.screen.getColor(R.color.brownish_grey_11));
		}

		view.setOnClickListener(new PackAccountClick(this, accJson));
		if (needShowDivider) {
			View divider = view.findViewById(R.id.divider);
			divider.setVisibility(View.VISIBLE);
		}
		cv.addView(view);
	}

	private String buildAccountSubtitle(AccountType type, List subtypes) {
		String subtitle;
		// Without subtypes the full title is used unchanged.
		if (subtypes == null || subtypes.size() == 0) {
			subtitle = AccountUtils.getTitle(type, subtypes);
		} else {
			int typeLength = type.value.length();
			// Drops the first type.value.length() characters of the title, so this depends on the
			// title starting with the type's value.
			String withoutType = AccountUtils.getTitle(type, subtypes).substring(typeLength).trim();
			if (subtypes.size() == 1) {
				subtitle = withoutType.concat(" " + getString(R.string.recharge_talktime));
			} else {
				// Spaces become " + ": a remainder "A B" from two subtypes becomes "A + B" plus
				// the plural talktime label.
				subtitle = withoutType.replace(" ", " + ").concat(" " + getString(R.string.recharge_talktimes));
			}
		}
		return subtitle;
	}

	final void showBillDialog() {
		MissingRatePackDialog billDialog = MissingRatePackDialog.newInstance(simSerial, false, true);
		billDialog.show(activity.getSupportFragmentManager(), getString(R.string.menu_billdetail));
	}

	/*----------------------------------------- Data Pack Magic Code ----------------------------------------*/
	//endregion

	// Common

	// viewheading_live_container > viewheading_dataview
	private void showLiveDataCard(ViewGroup cv, String source) {
		// Postpaid live card, also used by refreshLiveCard; the content layout is set again on
		// each call before the new live card is added.
		__.screen.setCardLayoutTitle(cv, getString(R.string.postpaid_sim_browsing_title));
		__.screen.setCardLayoutContent(getContext(), cv, R.layout.view_liveuage);
		View footer = __.screen.setCardLayoutButtons(getContext(), cv, getString(R.string.yesterdaysusage_text), null);
		footer.findViewById(R.id.buttons_ok).setOnClickListener(new PostDataDedClick2(this));

		List subtypes;
		if (liveData != null)
			subtypes = liveData.optStringList("subtypes");
		else
			subtypes = new ArrayList();
		// The AOI name is built from the DATA key for the live subtypes, or for an empty list when
		// liveData is null.
		String aoiName = SimCallUtils.getAoiName(AccountUtils.getKey(AccountType.DATA, subtypes));

		DialDataClick usageClick = new DialDataClick(this, aoiName, subtypes);
		RechPackClick rechargeClick = new RechPackClick(this, aoiName);
		// The load-in-progress flag is passed as dataLoadReqId != -1.
		final View liveCard = AppContext.getLiveDataCard(activity, simSerial, liveData
				,usageClick
				,rechargeClick
				,simJson
				,dataAccount
				,(dataLoadReqId != -1)
				, source);

		ViewGroup dataMeter = (ViewGroup) cv.findViewById(R.id.viewheading_dataview);
		dataMeter.addView(liveCard);

		// Add the footer only when a balance is available.
		if (liveData != null && liveData.optDouble("bal", -Double.MAX_VALUE) > 0) {
			// The footer appears only when liveData has a bal above 0; a missing bal reads as
			// -Double.MAX_VALUE.
			addLiveDataFooter(cv);
		}
	}

	private void addLiveDataFooter(View cardView) {
		Button button = (Button) __.screen.setCardLayoutFooter(getContext(), cardView, R.layout.view_card_footer).findViewById(R.id.buttons_ok);
		button.setText(R.string.live_data_footer_action);
		button.setOnClickListener(new PostDataDedClick(this));
	}

	private void dialUssd(Json entry) {
		// An empty entry means no number is known, so the info dialog asks for one under the key
		// "OUTSTANDING_BILL".
		if (entry.isEmpty()) {
			showInfoDialog("OUTSTANDING_BILL");
		} else {
			String number = entry.optString("number", null);
			// The dial result comes back under ussdReqId and any callError is shown as a toast.
			ussdReqId = __.ui.ussdManager.dialUssdCode(__, this, simSerial, number);
		}
	}

	// Activity navigation
	/*------------------------Registering on click callbacks--------------------*/

	final void openTalktime() {
		Bundle args = new Bundle(1);
		args.putString("simSerial", simSerial);
		__.ui.navigator.invokeActivity(activity, TalktimeActivity.class, args);
	}

	final void openData() {
		Bundle args = new Bundle();
		args.putString("simSerial", simSerial);
		__.ui.navigator.invokeActivity(activity, DataActivity.class, args);
	}

	final void openBill() {
		Bundle args = new Bundle(1);
		args.putString("simSerial", simSerial);
		__.ui.navigator.invokeActivity(activity, BillActivity.class, args);
	}

	final void openDataDetail() {
		Bundle args = new Bundle(2);
		args.putString("simSerial", simSerial);
		// The detail screen opens in its "7days" period mode.
		args.putString("timePeriodMode", "7days");
		__.ui.navigator.invokeActivity(activity, AppDataDetailActivity.class, args);
	}

	private void refreshLiveCard(String source) {
		ViewGroup cv = (ViewGroup) cardContainer.findViewById(R.id.viewheading_live_container);
		// Returns quietly when the live container is not in cardContainer.
		if (cv == null) return;

		// Postpaid rebuilds the live data card; prepaid rebinds the main, data and pack cards.
		if (isPostpaid) {
			ViewGroup cardView = cv;
			showLiveDataCard(cardView, source);
		} else {
			bindPrepaidDataCardsGroup(cv);
		}
	}

	//region Ussd pull dialog

	void dialUssd(AccountType accountType, final List subTypes) {
		__.log.trace("Came to initUssdPull {}", accountType.value);

		// Postpaid supports this only for DATA; other types show a coming-soon toast.
		if (isPostpaid && accountType != AccountType.DATA) {
			__.screen.showToast(R.string.cb_coming_soon);
			return;
		}

		Json accountJson = null;
		if (!isPostpaid) {
			// The prepaid account is matched by AccountUtils.getKey of type and subtypes, so the
			// first account with the same key is used.
			String key = AccountUtils.getKey(accountType, subTypes);
			for (Iterator iterator = accounts.iterator(); iterator.hasNext(); ) {
				Json json = (Json) iterator.next();
				AccountType type = (AccountType) json.opt("accountType");
				List subtypes = json.optStringList("subtypes");
				String cacheKey = AccountUtils.getKey(type, subtypes);
				if (__.string.equals(key, cacheKey)) {
					accountJson = json;
					break;
				}
			}
		} else {
			accountJson = dataAccount;
		}

		UssdPullFragment ussdPullDialog;
		// With a matching account the dialog gets its record; otherwise only the account type.
		ussdPullDialog = (accountJson == null) ? UssdPullFragment.newInstance(getAoiScreenName(), simSerial, accountType, false, false)
				: UssdPullFragment.newInstance(getAoiScreenName(), simSerial, accountJson, false, false);
		ussdPullDialog.show(getActivity().getSupportFragmentManager(), getString(R.string.action_checkbalance));
	}

	//endregion

	// Activity navigation
	final void openAccessibilitySetup() {
		LandingActivity landingActivity = (LandingActivity) activity;
		landingActivity.launchAccessibilitySetup();
	}

	//region Common : Data Usage

	void openPlanBrowser(SuggestionCategory category, ArrayList filters) {
		RechargeUtils.openPlanBrowser(activity, simSerial, category, "adhoc", filters);
	}

	/**
	 * Only "advisor" is handled; the advisor view is looked up inside the given card layout and
	 * made visible with PermissionMissClick on its help button.
	 */
	private void showAdvisorCard(View cardLayout, String tag) {
		switch (tag) {
			case "advisor": {
				View view = cardLayout.findViewById(R.id.tabcontent_heading_info2);
				String title = getString(R.string.permission_title);
				getString(R.string.permission_missingaction);
				PermissionMissClick permissionMissClick = new PermissionMissClick(this);
				__.screen.setText(view, R.id.viewheading2_heading, title);
				__.screen.setClickListener(view, R.id.viewheading2_help, permissionMissClick);
				view.setVisibility(View.VISIBLE);
				break;
			}
			default: {
				throw new ResponseBugException("Invalid tag");
			}
		}
	}

	/**
	 * Looks the advisor view up in cardContainer, so it expects the accounts card to be present;
	 * other tags throw.
	 */
	private void hideAdvisorCard(String tag) {
		switch (tag) {
			case "advisor": {
				View card = cardContainer.findViewById(R.id.tabcontent_heading_info2);
				card.setVisibility(View.GONE);
				break;
			}
			default: {
				throw new ResponseBugException("Invalid tag");
			}
		}
	}
	/*----------------------------------------Data Magic Code-----------------------------------------*/
	//endregion

	private Json findAccountBySerialKey(String accountKey) {
		for (Iterator iterator = accounts.iterator(); iterator.hasNext(); ) {
			Json json = (Json) iterator.next();
			String serial = json.optString("simSerial", null);
			String key = json.optString("key", null);
			boolean active = json.optBoolean("isActive", false);
			if (__.string.equals(simSerial, serial) && __.string.equals(key, accountKey) && active)
				return new Json(json);
		}
		return null;
	}

	/*-------------------------------------UI - CallBacks -------------------*/

	final void showDataPermissionDialog() {
		RechargeAdvisorDialog rechargeAdvisorDialog = RechargeAdvisorDialog.newInstance(simJson);
		rechargeAdvisorDialog.setTargetFragment(this, 0);
		rechargeAdvisorDialog.show(getActivity().getSupportFragmentManager(), getString(R.string.rec_advisor_title));
		// From here onMuEvent queues events until activity result 100 or 101 clears the flag.
		setupDialogShowing = true;
	}

	private void showRechargeInfoDialog(Json accJson) {
		android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(getContext());
		View view = View.inflate(getContext(), R.layout.view_simple_dialog, null);
		alertDialogBuilder.setView(view);

		TextView headerTv = (TextView) view.findViewById(R.id.simpledialog_heading);
		final TextView infoTv = (TextView) view.findViewById(R.id.simpledialog_messagedisplay);
		TextView negativeTv = (TextView) view.findViewById(R.id.simpledialog_negative);
		TextView positiveTv = (TextView) view.findViewById(R.id.simpledialog_positive);
		EditText ed = (EditText) view.findViewById(R.id.simpledialog_input);

		headerTv.setVisibility(View.GONE);
		infoTv.setVisibility(View.VISIBLE);
		ed.setVisibility(View.GONE);
		infoTv.setPadding(0, 30, 0, 0);
		infoTv.setText(__.screen.getString(R.string.rechargeinfodialog_text));
		negativeTv.setText(__.screen.getString(R.string.okay_action));
		positiveTv.setText(__.screen.getString(R.string.recharge_tag));
		final android.app.AlertDialog dialog = alertDialogBuilder.create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		android.view.Window window = dialog.getWindow();
		// Without a window the dialog is never shown.
		if (window == null) return;
		window.setBackgroundDrawableResource(android.R.color.transparent);

		AccountType accountType = (AccountType) accJson.opt("accountType");
		// JIT records have no accountType, so their id serves as the key instead.
		String fallbackKey = (accountType == null) ? accJson.getString("id") : accountType.value;
		Bundle extras = new Bundle(1);
		extras.putString("type", fallbackKey);

		negativeTv.setOnClickListener(new PackHideNegativeClick(this, extras, dialog));
		positiveTv.setOnClickListener(new PackHidePositiveClick(this, extras, accJson, dialog));

		dialog.show();

		// Width comes from __.screen.calculate with 90 and the screen width, applied after show().
		int maxWidth = __.screen.calculate(90, __.screen.getScreenWidth(getActivity()));
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		layoutParams.width = maxWidth;
		dialog.getWindow().setAttributes(layoutParams);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	private void showInfoDialog(String key) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View controllerView = View.inflate(getContext(), R.layout.numberchooser_part2, null);
		final String ussdNumber = getString(R.string.ussd_balance);
		final String infoMessage = getString(R.string.info_message, ussdNumber);
		TextView messageView = (TextView) controllerView.findViewById(R.id.contact_text);
		messageView.setText(infoMessage);
		ViewGroup container = (ViewGroup) controllerView.findViewById(R.id.numberchooser_container);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View numberView = inflater.inflate(R.layout.view_numberuser, container, false);
		TextView numberDescription = (TextView) numberView.findViewById(R.id.number_des);
		numberDescription.setText(getString(R.string.enter_ussd_number));
		TextView okView = (TextView) numberView.findViewById(R.id.advertisementview_card_backroundbox);
		okView.setText(getString(R.string.save_ussd_number));
		// The save click gets the number view, the key and the dialog.
		okView.setOnClickListener(new UssdNumberSaveClick(this, numberView, key, dialog));
		container.addView(numberView);
		dialog.setContentView(controllerView);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setBackgroundDrawableResource(android.R.color.transparent);
			int width = __.screen.calculate(90, __.screen.getScreenWidth(getActivity()));
			int height = __.screen.calculate(80, __.screen.getScreenHeight(getActivity()));
			// Width and height come from calculate with 90 and 80 of the screen width and height.
			window.setLayout(width, height);
		}
		dialog.show();
	}

	void accountDetail(Json accJson) {
		AccountDetailsDialog dialog = AccountDetailsDialog.newInstance(simSerial, accJson, simJson);
		dialog.show(activity.getSupportFragmentManager(), __.screen.getString(R.string.my_account));
	}

	void accountInfo(final AccountType type) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.view_dialog, null);
		alertDialogBuilder.setView(view);

		TextView headerTv = (TextView) view.findViewById(R.id.dialog_heading);
		TextView infoTv = (TextView) view.findViewById(R.id.dialog_message);
		TextView buttonTv = (TextView) view.findViewById(R.id.dialog_action);
		headerTv.setText(R.string.setup_ussd_dialog_title);
		infoTv.setText(R.string.setup_ussd_dialog_message);
		final AlertDialog dialog = alertDialogBuilder.create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		buttonTv.setVisibility(View.VISIBLE);
		buttonTv.setText(R.string.got_it_action);
		// The only button is wired to AccountInfoOkClick, which gets the dialog.
		buttonTv.setOnClickListener(new AccountInfoOkClick(this, dialog));

		dialog.show();
		int maxWidth = __.screen.calculate(90, __.screen.getScreenWidth(getActivity()));
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		layoutParams.width = maxWidth;
		dialog.getWindow().setAttributes(layoutParams);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	private void loadNativeAd() {
		// A previous ad is stopped and destroyed first, since initializeUi may run several times.
		if (muAdManager != null) {
			muAdManager.stopTimer();
			muAdManager.destroyAd();
			muAdManager = null;
		}
		// No ad is loaded while the accessibility service is off.
		if (!__.android.isAccServiceEnabled()) return;

		LandingActivity landingActivity = (LandingActivity) activity;
		String fragmentType = landingActivity.getPlacementStr(simSerial);
		muAdManager = PlacementAdLoader.create(activity, fragmentType);
		// Position found after the cards were added: with the anchor at index 2 the ad goes at 3.
		int pos = findAdPosition(cardContainer);
		muAdManager.loadNativeAdvanced(cardContainer, pos);
	}

	/**
	 * Returns the index after adAnchorView among the container's children.
	 */
	private int findAdPosition(ViewGroup cardCv) {
		for (int i = 0; i < cardCv.getChildCount(); i++) {
			View child = cardCv.getChildAt(i);
			if (child == adAnchorView)
				return (i + 1); // return next position after given view
		}
		// When the anchor is not a child, the error is reported and -1 is passed on as the
		// position.
		__.codeBug(new ResponseBugException("Child for ad reference not found"));
		return -1;
	}

}
