/*
 * Holds a named category's usage text and its list of SuggestionPlan entries, and picks the plan
 * matching a server response by result code and mode. It serialises to and from JSON under the
 * keys name, usageText and suggestion, adding a CLASS marker on output, so toSerialString and
 * fromSerialString round-trip.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategorySuggestion implements SerialStringable {

  private final static MuEnvironment helper = MuEnvironment.get("CategorySuggestion");

  private String name;
  private String usageText;
  private List suggestions;

  @Override
  public String toSerialString() {
    return toJson().toString();
  }

  @Override
  public void fromSerialString(String str) {
    fromJson(helper.string.toJson(str));
  }

  private void fromJson(Json json) {
    name = json.getString("name");
    usageText = json.getString("usageText");
    suggestions = json.optList("suggestion", SuggestionPlan.class);
  }

  public CategorySuggestion() {
    // for JSON
  }

  /**
   * Takes the name separately from the JSON; a missing suggestion array leaves an empty list
   * rather than null.
   */
  CategorySuggestion(String name, Json json) {
    this.name = name;
    this.usageText = json.getString("usageText");
    suggestions = new ArrayList();

    Iterable<Json> jsonArray = (Iterable<Json>) json.optJsonArray("suggestion", null);

    if (jsonArray != null) for (Json elem : jsonArray) {
      SuggestionPlan plan = new SuggestionPlan(elem);
      suggestions.add(plan);
    }

    helper.log.trace("CategorySuggestion created {}", toJson().toString());
  }

  public Json toJson() {
    Json json = new Json();
    json.put("name", name);
    json.put("usageText", usageText);
    json.put("suggestion", suggestions);
    json.put("CLASS", "CategorySuggestion");

    return json;
  }

  public void addSuggestions(List mapList) {
    if (mapList == null || mapList.isEmpty()) return;

    suggestions.addAll(mapList);
    // Re-sorted after every non-empty addition so the list keeps SuggestionComparator's order;
    // null or empty input returns before sorting.
    Collections.sort(suggestions, new SuggestionComparator(this));
  }

  public SuggestionPlan getSuggestion(Json jResponse) {
    if (jResponse == null) return null;

    int resultCode = jResponse.getInt("rc");
    String mode = jResponse.getString("mode");

    // Linear scan returning the first plan whose rc and mode both equal the response's; null when
    // none match.
    for (Object obj : suggestions) {
      SuggestionPlan map = (SuggestionPlan) obj;

      if (map.getRc() == resultCode && helper.string.equals(map.getMode(), mode))
        return map;
    }
    return null;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getUsageText() {
    return usageText;
  }

  public void setUsageText(String usageText) {
    this.usageText = usageText;
  }

  public List getSuggestions() {
    // Returns the live list, so changes made by callers alter this object.
    return suggestions;
  }

  public void setSuggestions(List suggestions) {
    this.suggestions = suggestions;
  }

  @Override
  public String toString() {
    return toJson().toString();
  }
}
