/*
 * One suggested plan, identified by rc and mode, with weight, savings and justification text. It
 * round-trips as a JSON string through toSerialString and fromSerialString. toJson writes rc and
 * mode at the top level, which loadFromJson accepts through its fallback when there is no nested
 * id object.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

public class SuggestionPlan implements SerialStringable {

	private static final MuEnvironment LOG = MuEnvironment.get("Suggestion");
	private int rc;
	private String mode;
	private double weight;
	private String savings;
	private String justification;

	public static final String ID = "id",
	WEIGHT = "weight",
	RC="rc",
	MODE="mode",
	SAVINGS = "savings",
	JUSTIFICATION = "justification";

	public SuggestionPlan() {

	}

  @Override
  public String toSerialString() {
    return toJson().toString();
  }

  @Override
  public void fromSerialString(String str) {
    loadFromJson(LOG.string.toJson(str));
  }

  // rc and mode may sit in a nested "id" object or at the top level
  private void loadFromJson(Json planJson) {
    Json id = planJson.optJson(ID);
    if (id == null) {
      id = planJson;
    }

    rc = id.getInt(RC);
    mode = id.getString(MODE);
    // weight, savings and justification are always read from the top level, whichever form is
    // given.
    weight = planJson.getDouble(WEIGHT);
    savings = planJson.getString(SAVINGS);
    justification = planJson.getString(JUSTIFICATION);
  }

	SuggestionPlan(Json planJson) {
    loadFromJson(planJson);
	}

  public Json getId () {
    Json id = new Json();
    id.put(RC, rc);
    id.put(MODE, mode);

    return id;
  }

	/**
	 * Like getId, but adds the caller's operator and circle, matching the ids that
	 * getSuggestionPlanIds builds.
	 */
	public Json getOperatorPlanId(String operator, String circle) {
		Json id = new Json();
		id.put("operator", operator);
		id.put("circle", circle);
		id.put(RC, rc);
		id.put(MODE, mode);

		return id;
	}

	public Json toJson() {
		Json modelJson = new Json();
		modelJson.put(RC, rc);
		modelJson.put(MODE, mode);
		modelJson.put(WEIGHT, weight);
		modelJson.put(SAVINGS, savings);
		modelJson.put(JUSTIFICATION, justification);
		modelJson.put("CLASS", "PlanSuggestion");

		return modelJson;
	}

  public int getRc() {
    return rc;
  }

  public String getMode() {
    return mode;
  }

  public double getWeight() {
    return weight;
  }

  public String getSavings() {
    return savings;
  }

  public String getJustification() {
    return justification;
  }

  @Override
  public String toString() {
    return this.toJson().toString();
  }
}
