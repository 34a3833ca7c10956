/*
 * Persisted record of the server's plan suggestions for one sim, keyed by serial. It holds a map
 * of category name to CategorySuggestion plus the time it was last set. The serial-and-Json
 * constructor builds it from a server reply, while the other constructors restore it from stored
 * JSON, and toModelJson and toJson write the same three keys that fromJson reads. Static helpers
 * look a record up by serial and return plan ids, a category's suggestions or a plan's
 * justification.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SuggestionModel extends UModel {

	private static final String SIM_SERIAL = "simSerial";
	private static final String VALUE = "value";
	private static final String LAST_UPDATE = "lastUpdateTs";
	private static final int VERSION = 1;

  private static final MuEnvironment LOG = MuEnvironment.get("SuggestionModel");

	private String serial;
	private Map value;
	private long lastUpdateTS;

	public static final String MODEL_CATEGORY = "SuggestionModel";

	/**
	 * Passes a null primary key to the base class, since getPrimaryKey returns the serial instead;
	 * the update time is stamped at creation.
	 */
	SuggestionModel(String serial, Json model) {
		super(MODEL_CATEGORY, null, null, VERSION);
		this.serial = serial;
    LOG.log.debug("SuggestionModel create {} {}", serial, model);
		populateValue(model);
		lastUpdateTS = LOG.date.getTime();
	}

	SuggestionModel(String category, String primaryKey, Json json, int sv) {
		super(category, primaryKey, json, sv);
		fromJson(json);
	}

	SuggestionModel(String primaryKey, Json json, int sv) {
		super(MODEL_CATEGORY, primaryKey, json, sv);
		fromJson(json);
	}


	/**
	 * Each top-level key of the server JSON is taken as a category name, and its object is parsed
	 * into a CategorySuggestion.
	 */
	private void populateValue(Json suggestionJson) {
		value = new HashMap();
    LOG.log.debug("populateValue {}", suggestionJson);
		Set<String> categories = suggestionJson.keySet();
		for(String category : categories) {
			Json categorySuggestionJson = suggestionJson.optJson(category);
			CategorySuggestion suggestion = new CategorySuggestion(category, categorySuggestionJson);
			value.put(category, suggestion);
		}
	}

	public Map getValue() {
		return value;
	}

	@Override
	public String getPrimaryKey() {
		return serial;
	}

	@Override
	public int toModelJson(Json json) {
		json.put(SIM_SERIAL, serial);

		Json temp = new Json(value);
		json.put(VALUE, temp);
		json.put(LAST_UPDATE, lastUpdateTS);

		return VERSION;
	}

	/**
	 * Reads the keys written by toModelJson and rebuilds the map values as CategorySuggestion
	 * objects.
	 */
	private void fromJson(Json json) {
		serial = json.getString(SIM_SERIAL);
		lastUpdateTS = json.getLong(LAST_UPDATE);

		Json temp = json.optJson(VALUE);
		value = temp.toMap(CategorySuggestion.class);
	}

	public Json toJson() {
		Json json = new Json();
		json.put(SIM_SERIAL, serial);

		Json temp = new Json(value);
		json.put(VALUE, temp);
		json.put(LAST_UPDATE, lastUpdateTS);

		return json;
	}

	/**
	 * equals and hashCode use the same fields, serial, value and lastUpdateTS, on top of the base
	 * class.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		SuggestionModel that = (SuggestionModel) o;

		if (lastUpdateTS != that.lastUpdateTS) return false;
		if (!serial.equals(that.serial)) return false;
		return value.equals(that.value);

	}

  @Override
  public String toString() {
    return this.toJson().toString();
  }

  @Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + serial.hashCode();
		result = 31 * result + value.hashCode();
		result = 31 * result + (int) (lastUpdateTS ^ (lastUpdateTS >>> 32));
		return result;
	}

  /**
   * Only TOPUP, DATA and CALLING map to a plan category name, with CALLING mapping to RATE_CUTTER;
   * every other tag yields null.
   */
  public static String getCategory(SuggestionCategory tag) {
    String category = null;
    switch (tag) {
      case TOPUP:
        category = PlanCategory.TOPUP.name();
        break;
      case DATA:
        category = PlanCategory.DATA.name();
        break;
      case CALLING:
        category = PlanCategory.RATE_CUTTER.name();
        break;
      default:
        break;
    }
    return category;
  }

	/**
	 * Returns null for an unmapped tag or a missing category. For CALLING, the VOICE suggestions
	 * are added into the RATE_CUTTER object taken from the map.
	 */
	public CategorySuggestion getSuggestionsForTag(SuggestionCategory tag) {
    LOG.log.debug("getSuggestionsForTag {} {} ", serial, tag);
    String category = getCategory(tag);

    if (category == null) return null;

		CategorySuggestion categorySuggestion = (CategorySuggestion) value.get(category);

	  if (categorySuggestion == null) {
      LOG.log
        .error("No suggestions found for category {}. Returning Empty", category);
      return  null;
    }

    // calling suggestions also include the voice plans
    if (tag == SuggestionCategory.CALLING) {
      CategorySuggestion voiceCategorySuggestion = (CategorySuggestion) value.get(PlanCategory
        .VOICE.name());
      if (categorySuggestion != null && voiceCategorySuggestion != null) {
        categorySuggestion.addSuggestions(voiceCategorySuggestion.getSuggestions());
      }
    }

		return categorySuggestion;
	}

  public static SuggestionModel getSuggestions(String serial) {
    SuggestionModel suggestionModel = null;
    suggestionModel = (SuggestionModel) find(SuggestionModel.class, MODEL_CATEGORY, serial);
    if(suggestionModel == null) {
      LOG.log
        .error("No suggestions found for sim {}. Returning Empty", serial);
    }

    return suggestionModel;
  }

	/**
	 * Returns an empty list, not null, when the sim has no record or no entry for the category.
	 * Otherwise it returns one id per plan, tagged with the op and cir of the sim's active record,
	 * or null where those keys are missing.
	 */
	public static List getSuggestionPlanIds(String serial, PlanCategory category) {
    List planIds = new ArrayList();

		SuggestionModel suggestionModel = null;
		suggestionModel = (SuggestionModel) find(SuggestionModel.class, MODEL_CATEGORY, serial);

		if (suggestionModel == null) {
			LOG.log
        .error("getSuggestionPlanIds No suggestions found for sim {}. Returning Empty", serial);
      return planIds;
		}
		CategorySuggestion suggestion = (CategorySuggestion) suggestionModel.getValue().get(category.name());

    if (suggestion == null) {
      LOG.log
        .error("getSuggestionPlanIds No suggestions found for category {} sim {}  categories {}",
          category.name(), serial, suggestionModel.getValue().keySet().toArray());
      return planIds;
    }

		Json activeJson = LOG.ad.vaaduka.getActiveVaadukaSimJsonBySerial(serial);
    String operator = activeJson.optString("op", null);
    String circle = activeJson.optString("cir", null);

		for(SuggestionPlan plan : (List<SuggestionPlan>) suggestion.getSuggestions()) {
			planIds.add(plan.getOperatorPlanId(operator, circle));
		}

		LOG.log.debug("getSuggestionPlanIds sim {} category {} planIds {}", serial, category.name(), planIds);
		return planIds;
	}

  /**
   * Returns the justification of the first plan whose rc matches, scanning categories in the map's
   * iteration order. An empty serial, an rc of zero or below, no record, or no match each give
   * null.
   */
  public static String getSuggestionText(String serial, int rc) {
    if(!LOG.string.isEmpty(serial) && rc > 0) {
      SuggestionModel suggestion = (SuggestionModel) find(SuggestionModel.class, MODEL_CATEGORY,
        serial);

      if(suggestion == null) {
        LOG.log.error("getSuggestionText No suggestions found for sim {}. Returning Empty", serial);
        return null;
      }

      Set<Map.Entry<String, CategorySuggestion>> categorySuggestionEntry = suggestion.value.entrySet();

      for(Map.Entry<String, CategorySuggestion> entry : categorySuggestionEntry) {
        CategorySuggestion categorySuggestion = entry.getValue();

        for(SuggestionPlan sp : (List<SuggestionPlan>) categorySuggestion.getSuggestions()) {
          if(sp.getRc() == rc) {
            return sp.getJustification();
          }
        }
      }

      LOG.log.debug("No suggestion found for sim {} and rc {} ", serial, rc);
      return null;
    }

    return null;
  }

}
