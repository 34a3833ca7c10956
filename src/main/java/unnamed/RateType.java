/*
 * Lists each billable rate kind with a display label, the ServiceType it bills and a scope string.
 * Roaming call and SMS variants reuse the "local" or "national" scope of their home counterpart,
 * while roaming incoming calls and data use "noScope".
 */
package unnamed;

enum RateType {

	LOCAL_CALL("LOCAL CALL",
			ServiceType.CALL, "local"),
	NATIONAL_CALL("NATIONAL CALL",
			ServiceType.CALL, "national"),
	ROAMING_INCOMING_CALL("ROAMING INCOMING CALL",
			ServiceType.CALL, "noScope"),
	ROAMING_LOCAL_CALL("ROAMING LOCAL CALL",
			ServiceType.CALL, "local"),
	ROAMING_NATIONAL_CALL("ROAMING NATIONAL CALL",
			ServiceType.CALL, "national"),
	LOCAL_SMS("LOCAL SMS",
			ServiceType.SMS, "local"),
	NATIONAL_SMS("NATIONAL SMS",
			ServiceType.SMS, "national"),
	ROAMING_LOCAL_SMS("ROAMING LOCAL SMS",
			ServiceType.SMS, "local"),
	ROAMING_NATIONAL_SMS("ROAMING NATIONAL SMS",
			ServiceType.SMS, "national"),
	ALL_DATA("ALL DATA",
			ServiceType.DATA, "noScope");
	public final String displayName;
	public final ServiceType serviceType;
	public final String scope;

	private RateType(String displayName,
			ServiceType serviceType,
			String scope) {
		this.displayName = displayName;
		this.serviceType = serviceType;
		this.scope = scope;
	}
}
