/*
 * Keeps, for each sanitized phone number, its SIM info and a list of RechargeInfo entries,
 * persisted through the UModel base via toModelJson and rebuilt by the private storage
 * constructor. createNewOrAddRecharge looks the number up and either creates a model or appends a
 * recharge, unless the recharge repeats an existing one. It then saves the model and posts an
 * event. deletStaleData prunes recharges older than 45 days across all models and hard-deletes any
 * model left with no recharges.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class NumberRechargeModel extends UModel {

  static final String CATEGORY = "PeopleRechargeModel";

  static final String OPERATOR = "operator";
  static final String CIRCLE = "circle";

  private String number;
  private Json simInfo;

  /**
   * Holds RechargeInfo entries. getRecharges returns this same list, so changes a caller makes to
   * it change the model.
   */
  private List recharges;

  /**
   * Returned by toModelJson as the stored format version.
   */
  private static final int VERSION = 1;

  private static final MuEnvironment toolkit = MuEnvironment.get(CATEGORY);

  private static final String NUMBER = "number";
  private static final String SIM_INFO = "simInfo";
  private static final String RECHARGES = "recharges";

  /**
   * Rebuilds a model from storage. The number is read with getString, while simInfo and recharges
   * use the opt reads.
   */
  @SuppressWarnings("unchecked")
  private NumberRechargeModel(String category, String md5, Json storage, int version) {
    super(category, md5, storage, version);

    number = storage.getString(NUMBER);
    simInfo = storage.optJson(SIM_INFO);
    recharges = storage.optList(RECHARGES, RechargeInfo.class);
  }

  /**
   * Passes null md5 and storage and version 1 to the base, and seeds the list with the single
   * given recharge.
   */
  private NumberRechargeModel(String numberRaw, Json rechargeJson,
      Json simInfoJson) {

    super(CATEGORY, null, null, 1);
    // Sanitized so that the primary key equals the key createNewOrAddRecharge passes to find.
    this.number = PhoneContact.sanitizeNumber(numberRaw);
    this.simInfo = simInfoJson;
    this.recharges = new ArrayList();
    this.recharges.add(new RechargeInfo(rechargeJson));
  }

  List getRecharges() {
    return recharges;
  }

  String getNumber() {
    return number;
  }

  String getOperator() {
    return simInfo.getString(OPERATOR);
  }

  String getCircle() {
    return simInfo.getString(CIRCLE);
  }

  static NumberRechargeModel createNewOrAddRecharge(String numberRaw,
      Json rechargeJson, Json simInfoJson) {

    // A blank number returns null before any lookup or save.
    if (toolkit.string.isBlank(numberRaw))
      return null;

    NumberRechargeModel model = (NumberRechargeModel) find(NumberRechargeModel.class,
        CATEGORY, PhoneContact.sanitizeNumber(numberRaw));

    if (model == null) {
      model = new NumberRechargeModel(numberRaw, rechargeJson, simInfoJson);
      toolkit.log.info("created recharge:{}", (Json) model.toJson());
    } else {

      List recharges = model.recharges;
      for (RechargeInfo rechargeInfo : (List<RechargeInfo>) recharges) {

        // A recharge whose eventTs equals an existing entry's is a repeat, so null is returned and
        // nothing is saved or posted.
        if (rechargeJson.has("eventTs")
            && rechargeInfo.getEventTs() == rechargeJson.getLong("eventTs"))
          return null;

        // below check means for last 24 hr one account needs to have one recharge
        if (toolkit.date.isWithinDays(rechargeInfo.getEventTs(), 1)
            && rechargeInfo.getRechargeCode() == rechargeJson.getInt("rc")) {
          toolkit.log.trace("same recharge in less than 24 hr: {}",
              rechargeInfo.toSerialString());
          return null;
        }
      }

      // Reached only after every existing entry has passed both repeat checks.
      recharges.add(new RechargeInfo(rechargeJson));
      model.recharges = recharges;
      toolkit.log.info("added recharge:{}", (Json) model.toJson());
    }

    // Runs for both a new model and an updated one.
    model.save();

    // The event carries an empty Json payload.
    Json json = new Json();
    toolkit.eventBus.post(toolkit,
        "RechargeMonitor.NewRechargeForOther.EventId",
        json);

    return model;
  }

  /** Framework methods * */

  @Override
  public String getPrimaryKey() {
    return number;
  }

  @Override
  public int toModelJson(Json storage) {

    // Writes the same three keys the storage constructor reads back.
    storage.put(NUMBER, number);
    storage.put(SIM_INFO, simInfo);
    storage.put(RECHARGES, recharges);

    return VERSION;
  }

  public Json toJson() {
    Json json = new Json();
    json.put(NUMBER, number);
    json.put(SIM_INFO, simInfo);
    json.put(RECHARGES, recharges);
    return json;
  }

  /**
   * For example, a model with entries 10 and 50 days old keeps only the 10-day one and is saved. A
   * model whose only entry is 50 days old is hard-deleted. Models with no removals are not saved.
   */
  static void deletStaleData() {
    boolean isModified;
    List<NumberRechargeModel> models = all(CATEGORY, NumberRechargeModel.class);
    for(NumberRechargeModel numberRechargeModel : models){
      List rechargeInfos = numberRechargeModel.getRecharges();
      Iterator iterator = rechargeInfos.iterator();
      // Reset for each model so that one model's removals do not trigger a save of the next.
      isModified = false;
      while (iterator.hasNext()){
        RechargeInfo rechargeInfo = (RechargeInfo)iterator.next();
        if(!toolkit.date.isWithinDays(rechargeInfo.getEventTs(), 45)) {
          iterator.remove();
          isModified = true;
        }
      }
      if(isModified){
        if(rechargeInfos.size() == 0){
          numberRechargeModel.hardDelete();
          continue;
        }
        numberRechargeModel.recharges = rechargeInfos;
        numberRechargeModel.save();
      }
    }
  }
}
