/*
 * Registers SIM serials with a server through a single shared instance. start either hands a
 * recent run a new async id or builds a new run and calls begin. The constructor keeps only
 * serials not yet valid. buildRequest gathers each serial's operator and circle, updates the sync
 * segment and records the SIM. onResponse expects two replies: the first gives a requestId and the
 * second, under that id, carries SIM results to save. Progress and completion go to the async bus
 * under the current asyncId.
 */
package unnamed;

import android.util.Pair;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.ArrayList;
import java.util.List;

final class SimRegistration2 {

	static final MuEnvironment TAG = MuEnvironment.get("RegisterSims");
	private static SimRegistration2 instance;

	/**
	 * Id that progress is reported under; start may replace it mid-run so a newer caller gets the
	 * remaining updates.
	 */
	private volatile int asyncId;
	private List registeredSims;

	/**
	 * Id of the sent request; requestId is the id named by its reply, under which the result reply
	 * later arrives.
	 */
	private volatile int syncingAsyncId;
	private volatile int requestId;

	private Json savedSyncSeg;
	private boolean syncSegChanged;
	/**
	 * Start time of the run, or 0 once it completes; read by isRecent.
	 */
	private long lastCheckMs;
	private JsonArray pendingSerials;

	private SimRegistration2(int asyncId, JsonArray pendingSerials) {
		registeredSims = new ArrayList();
		this.asyncId = asyncId;
		this.pendingSerials = new JsonArray();
		for (Object pendingSerial : pendingSerials) {
			String requestedSerial = (String) pendingSerial;

			if (!TAG.ad.vaaduka.isValidVaadukaSim(requestedSerial)) {
				this.pendingSerials.add(requestedSerial);
			}
		}
	}

	private void begin() {
		setInProgress(true);
		// With nothing left to register, the run completes at once at 100 of 100.
		if (this.pendingSerials.isEmpty()) {
			TAG.log.warn("RegisterSims called when all "
					+ "requested serials are present");
			notifyProgress(ResponseCode._SUCCESS_, true,
					null, 100, 100);
			return;
		}
		notifyProgress(ResponseCode._SUCCESS_, false,
				null, 10, 20);
		// Saved before buildRequest changes the sync segment, so a failed result reply can restore
		// it.
		savedSyncSeg = TAG.ad.master.getSyncSeg();
		syncingAsyncId = TAG.beam.sendOnlineRequest(this,
				"REGISTER_SIMS", buildRequest());
	}

	private void onResponse(int asyncId, ResponseCode code, Json responseJson) {
		TAG.log.trace("In onResponse, asyncId:{}, code:{} and resp:{}",
				asyncId, code, responseJson);
		if (code != ResponseCode._SUCCESS_) {
			TAG.log.warn("request failed asyncId:{}, code:{}",
					asyncId, code);
			notifyProgress(code, true, null, null, null);
			// Restores only when the failure is for the result reply and buildRequest changed the
			// segment.
			if ((requestId == asyncId) && syncSegChanged) {
				TAG.log.warn("Due to REGISTER_SIM failure settings old syncSeg");
				TAG.ad.master.setSyncSeg(savedSyncSeg);
			}
			return;
		}
		// A reply under any id other than the sent request's must carry requestId, or it is
		// treated as a bug.
		if (syncingAsyncId != asyncId) {
			if (requestId != asyncId) {
				throw new ResponseBugException("Called for unregistered asyncId:"
						+ asyncId);
			}
			TAG.log.info("response from server:{}", responseJson);
			JsonArray simsArray = responseJson.optNewJsonArray("sims");
			for (Object simObj : simsArray) {
				Json simJson = (Json) simObj;
				String simSerialId = simJson.getString("simSerial");
				SimModel simModel = null;
				String number = simJson.optString("number", "");
				boolean isPostpaid = simJson.optBoolean("postpaid", false);
				boolean confirmed = simJson.optBoolean("confirmed", false);

				// A serial that is not yet valid gets a new SimModel built from the SancharSim
				// that buildRequest recorded; a serial with no recorded SIM is skipped.
				if (!TAG.ad.vaaduka.isValidVaadukaSim(simSerialId)) {
					SancharSim sancharSim = null;
					for (SancharSim ss : (List<SancharSim>) this.registeredSims) {
						if (TAG.string.equals(ss.serialNumber, simSerialId)) {
							sancharSim = ss;
							break;
						}
					}
					if (sancharSim == null) {
						continue;
					}
					simModel = SimModel.createNewInstance(sancharSim);
				} else {
					simModel = SimManager.getInstance().findSimModel(simSerialId);
				}

				if (TAG.string.isNotBlank(number) || confirmed) {
					if (TAG.string.isNotBlank(number)) {
						simModel.setNumber(number);
					}
					// Postpaid is taken only when the server marks it confirmed; a blank number
					// keeps the stored one.
					if (confirmed) {
						simModel.setPostpaid(isPostpaid);
					}
				}
				simModel.save();
			}
			TAG.todo.add(TAG, new ServiceStartTask(this));
			new GmailAccountsReporter(this).reportAccounts();
		} else {
			requestId = responseJson.optInt("requestId", -1);
			this.notifyProgress(ResponseCode._SUCCESS_, false,
					null, 20, 90);
		}
	}

	final void notifyProgress(ResponseCode code, boolean done, AppErrorType appError, Integer progressPercent, Integer progressPercentMax) {
		Json resp = new Json();
		resp.put("appError", appError);
		resp.put("progressPercent", progressPercent);
		resp.put("progressPercentMax", progressPercentMax);
		if (done) {
			// Zeroing lastCheckMs makes isRecent false, so the next start builds a fresh run.
			setInProgress(false);
			TAG.asyncBus.done(this.TAG, this.asyncId, code, resp);
		} else {
			TAG.asyncBus.ping(this.TAG, this.asyncId, code, resp);
		}
	}

	private Json buildRequest() {
		String primaryCircle = SimManager.getInstance().getActiveCircle();
		JsonArray simsArray = new JsonArray();

		for (Object serial : pendingSerials) {
			SancharSim sancharSim = SimManager.getInstance().
					findActiveSancharSim((String) serial);
			Pair<String, String> simOpcrPair = TAG.ad.master.
					getOpcrForImsi(sancharSim.imsi);
			TAG.asserT(simOpcrPair != null, "RegisterSims called for sim whose OPCR is not known");
			boolean opcrChanged = TAG.ad.master.
					setOpCrSyncSeg(simOpcrPair.first, simOpcrPair.second);
			syncSegChanged = syncSegChanged || opcrChanged;
			// With no active circle set, the first pending SIM's circle becomes primary.
			if (TAG.string.isBlank(primaryCircle)) {
				primaryCircle = simOpcrPair.second;
			}

			Json simJson = new Json();
			simJson.put("id", sancharSim.serialNumber);
			simJson.put("operator", simOpcrPair.first);
			simJson.put("circle", simOpcrPair.second);
			simJson.put("serial", sancharSim.serialNumberRaw);
			simJson.put("imsi", sancharSim.imsi);
			simJson.put("net", sancharSim.networkOperator);
			simsArray.add(simJson);
			// Recorded so onResponse can match reply serials to these SIMs.
			registeredSims.add(sancharSim);
		}
		Json requestJson = new Json();
		requestJson.put("primaryCircle", primaryCircle);
		requestJson.put("sims", simsArray);
		Json suggestionInitData = TAG.ad.clientModel.getSuggestionInitData(true);
		if (suggestionInitData != null) {
			requestJson.put("suggestion", suggestionInitData);
		}
		return requestJson;
	}

	private boolean isRecent() {
		// A run started less than 120000 ms (two minutes) ago counts as recent.
		return TAG.date.getTime() - lastCheckMs < 120000;
	}

	private void setInProgress(boolean status) {
		lastCheckMs = status ? TAG.date.getTime() : 0;
	}

	static void start(int asyncid, JsonArray pendingSerials) {
		// A recent, unfinished run continues and only switches its reporting id; this call's
		// pendingSerials are ignored.
		if (instance != null && instance.isRecent()) {
			TAG.log.warn("Removing asyncId:{} from subscription and adding newAsyncId:{}",
					instance.asyncId, asyncid);
			instance.asyncId = asyncid;
			return;
		}
		instance = new SimRegistration2(asyncid, pendingSerials);
		instance.begin();
	}
}
