/*
 * Describes one error screen: a code string, optional title, message and notification string
 * resources, an optional second-action label, an action tag and an aoiName. Most callers use the
 * shared static instances, and getErrorDialog picks one of them from a ResponseCode, writing that
 * code's aoiName onto the shared instance. The public constructor builds a one-off "custom" error
 * that carries server JSON as text, which getJson parses back when asked. Equality and hashing
 * compare every field except errNoti.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

import java.io.Serializable;

public final class AppErrorType implements Serializable {

	/**
	 * Logs each code that getErrorDialog receives, and turns the stored JSON text back into Json
	 * in getJson.
	 */
	private static final MuEnvironment LOG = MuEnvironment.get("AppError");

	/**
	 * Arguments in order: message code, title resource, message resource, notification resource,
	 * action label, action tag, aoiName. Action tags such as "retry" and "try later" are the cases
	 * that ErrorActionClickListener switches on.
	 */
	public static AppErrorType INTERNET = new AppErrorType("NO_INTERNET_CONNECTION", R.string.no_internet_connection,
			  R.string.no_internet_connection_message, null, null, "retry", "no_net");
	public static AppErrorType TIME_OUT = new AppErrorType("TIME_OUT", R.string.time_out,
			  R.string.time_out_message, null, null, "retry", "time_out");
	public static AppErrorType SERVER_ERROR = new AppErrorType("SERVER_ERROR", R.string.server_error, R.string.server_error_message,
			  null, null, "try later", "server_maint");
	public static AppErrorType RESTART = new AppErrorType("PHONE_RESTART_REQUIRED", R.string.phone_restart_required_title,
			  R.string.phone_restart_required_message, R.string.err_noti_restart, null, "try later",
			  "phone_restart");
	public static AppErrorType LUX_APP_PRESENT = new AppErrorType("LUX_APP_PRESENT", R.string.lux_app_present, R.string.lux_app_present_message,
			  null, "know_more", "continue", "bright_app");
	public static AppErrorType FAULT = new AppErrorType("FAULT_HAPPENED", R.string.fault_happened_message, R.string.fault_happened_body,
			  R.string.err_noti_fault, null, "try later", "temp_err");
	public static AppErrorType SIM_FINDING_PROGRESS = new AppErrorType("FINDING_SIM", R.string.finding_sim_title,
			  R.string.finding_sim_message, null, null, "try later", "sim_find_pro");
	public static AppErrorType NO_SIM = new AppErrorType("GSM_SIM", R.string.gsm_sim_title, R.string.gsm_sim_message,
			  R.string.err_noti_no_sim, null, "try later", "no_gsm_sim");
	public static AppErrorType NO_INDIAN_SIM = new AppErrorType("NO_INDIAN_SIM", R.string.no_indian_sim_title, R.string.gsm_sim_message,
			  R.string.err_noti_no_indian_sim, null, "try later", "no_ind_sim");
	public static AppErrorType UNSUPPORTED_VERSION = new AppErrorType("UNSUPPORTED_VERSION", R.string.unsupported_version_title,
			  R.string.unsupported_version_body, null, null, "playStore", "unsupp_ver");
	/**
	 * Has no title, message or notification resources. It offers "continue" as a second action,
	 * and its main action goes to the Play Store.
	 */
	public static AppErrorType UPGRADE = new AppErrorType("UPGRADE_REQUIRED", null, null, null, "continue", "playStore", "upgrade_req");
	public static AppErrorType NOT_SUPPORTED = new AppErrorType("NOT_SUPPORTED", R.string.not_supported_title,
			  R.string.not_supported_message, R.string.err_noti_not_supported, null, "close_app", "not_supp");

	public final Integer titleRes;
	public final Integer messageRes;
	public final String message;
	public final Integer errNoti;
	public final String actionLabel;
	public final String actionTag;
	private final String jsonData;
	/**
	 * The only non-final field. withAoiName overwrites it on the shared constants, so the new
	 * value is seen by every holder of that constant.
	 */
	public String aoiName;

	private AppErrorType(String message, Integer title, Integer text, Integer errNoti, String actionLabel, String actionTag, String aoiName) {
		this.message = message;
		this.titleRes = title;
		this.messageRes = text;
		this.errNoti = errNoti;
		this.actionLabel = actionLabel;
		this.actionTag = actionTag;
		this.aoiName = aoiName;
		this.jsonData = null;
	}

	/**
	 * The tag "custom" sends a click to the branch of ErrorActionClickListener that reads the
	 * "action" and "addr" values from this JSON. The JSON is kept as a String and parsed again on
	 * each getJson call.
	 */
	public AppErrorType(String message, Json errorJson) {
		this.message = message;
		this.titleRes = null;
		this.messageRes = null;
		this.errNoti = null;
		this.actionLabel = null;
		this.actionTag = "custom";
		this.aoiName = "custom";
		this.jsonData = (errorJson != null) ? errorJson.toString() : null;
	}

	/**
	 * Example: _DNS_DOWN_ returns INTERNET with aoiName set to _DNS_DOWN_'s own aoiName. _SUCCESS_
	 * returns null, so callers must check for it. Any code that no case names returns FAULT with
	 * its aoiName left as it was.
	 */
	public static AppErrorType getErrorDialog(ResponseCode resCode) {
		LOG.log.error("Code {} :", resCode);
		switch(resCode) {
			case _SUCCESS_:
				return null;
			case _NO_INTERNET_:
			case _DNS_DOWN_:
				return withAoiName(INTERNET, resCode);
			case _API_TIME_OUT_:
			case _SERVER_TIMEOUT_:
			case _BUS_TIMEOUT_:
				return withAoiName(TIME_OUT, resCode);
			case _REDIRECTION_:
			case _CONGESTION_:
			case _RE_AUTH_:
			case _INCORRECT_UID_PWD_:
			case _REPEAT_:
			case _FAILED_PERMANENTLY_:
			case _UNHANDLED_ERROR_:
			case _INVALID_PARAMS_:
			case _UNKNOWN_API_ERROR_:
			case _SERVER_ERROR_:
			case _CRYPTO_EXCEPTION_:
				return withAoiName(SERVER_ERROR, resCode);
			case _VERSION_NOT_PERMITTED_:
				return withAoiName(UNSUPPORTED_VERSION, resCode);
			default:
				return FAULT;
		}
	}

	/**
	 * Returns the same object it was given, not a copy.
	 */
	private static AppErrorType withAoiName(AppErrorType dialog, ResponseCode resCode) {
		dialog.aoiName = resCode.getAoiName();
		return dialog;
	}

	public Json getJson() {
		return jsonData != null ? LOG.string.toJson(jsonData): null;
	}

	@Override
	public String toString() {
		return message;
	}

	/**
	 * errNoti is left out, so two errors that differ only in notification resource are equal. The
	 * first check calls equals on message directly, so message must not be null.
	 */
	@Override
	public boolean equals(Object o) {
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;

		AppErrorType that = (AppErrorType) o;

		if(!message.equals(that.message)) return false;
		if(titleRes != null ? !titleRes.equals(that.titleRes) : that.titleRes != null) return false;
		if(messageRes != null ? !messageRes.equals(that.messageRes) : that.messageRes != null) return false;
		if(actionLabel != null ? !actionLabel.equals(that.actionLabel) : that.actionLabel != null) return false;
		if(actionTag != null ? !actionTag.equals(that.actionTag) : that.actionTag != null) return false;
		if(aoiName != null ? !aoiName.equals(that.aoiName) : that.aoiName != null) return false;
		return jsonData != null ? jsonData.equals(that.jsonData) : that.jsonData == null;
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals. The result includes aoiName, so it changes whenever
		// withAoiName rewrites a constant.
		int result = message.hashCode();
		result = 31 * result + (titleRes != null ? titleRes.hashCode() : 0);
		result = 31 * result + (messageRes != null ? messageRes.hashCode() : 0);
		result = 31 * result + (actionLabel != null ? actionLabel.hashCode() : 0);
		result = 31 * result + (actionTag != null ? actionTag.hashCode() : 0);
		result = 31 * result + (aoiName != null ? aoiName.hashCode() : 0);
		result = 31 * result + (jsonData != null ? jsonData.hashCode() : 0);
		return result;
	}
}
