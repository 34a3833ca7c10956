package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;
import unnamed.TableSchema.Operator;

/**
 * A parsed USSD kept as a sample for the server ("BM_SUBMIT"). One sample is kept per USSD
 * template: per ad text (AdSampleUssd, category "SampleAd") or else per mask (MaskSampleUssd,
 * category "SampleMask"). A template already sampled is not sampled again until its sample is
 * deleted as stale.
 */
abstract class SampleUssd extends UModel {

  private static final MuEnvironment toolkit = MuEnvironment.get("SampleUssd");

  private Json data;

  SampleUssd(String category, String key, Json val, int version) {
    super(category, key, val, version);
    this.data = (val == null) ? new Json() : val;
  }

  /**
   * Stores and returns a new sample of this USSD, or null when the parse has neither ad nor mask or
   * when its template was already sampled.
   */
  static SampleUssd getNewInstance(String ussd, JsonArray recentUsages, JsonArray accounts, ServiceType subType,
                                   ParseResult parseResult) {
    String ad = parseResult.getAd();
    String mask = parseResult.getMask();

    Class modelClass;
    String category, key;
    if (toolkit.string.isNotBlank(ad)) {
      modelClass = AdSampleUssd.class;
      category = "SampleAd";
      key = ad;
    } else if (toolkit.string.isNotBlank(mask)) {
      modelClass = MaskSampleUssd.class;
      category = "SampleMask";
      key = mask;
    } else {
      return null;
    }

    if (UModel.find(modelClass, category, key) != null) return null;

    SampleUssd sample = (SampleUssd) UModel.getNew(modelClass, category, key);
    Json data = new Json();
    data.put("ussd", ussd);
    data.put("recentUsages", recentUsages);
    data.put("accounts", accounts);
    if (subType != null) data.put("subType", subType.value);
    data.put("status", parseResult.getStatus().code);
    data.put("parseResult", parseResult.getOrigJsonValue());
    data.put("mask", mask);
    data.put("ad", ad);
    data.put("ts", toolkit.date.getTime());
    sample.data = data;
    sample.save();
    return sample;
  }

  /**
   * Deletes the samples stored before beforeTs, so their templates can be sampled again.
   */
  static void deleteStaleSampleUssds(long beforeTs) {
    TableSchema schema = UModel.getSchema();
    SelectCriteria criteria = schema.getSelCrit("insertTs", Operator.LT, beforeTs);
    SelectCriteria categories = schema.getSelCrit("category", "SampleMask");
    categories.or("category", "SampleAd");
    criteria.and(categories);
    schema.bulkDelete(criteria);
  }

  Json getData() {
    return data;
  }

  @Override
  public String getPrimaryKey() {
    return getCurrentPk();
  }

  @Override
  public int toModelJson(Json json) {
    json.merge(data);
    return 1;
  }
}
