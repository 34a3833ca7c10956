/*
 * Keeps a short list of rate records, capped at four by addRecord. The list can be turned into a
 * JSON array for one service type, or into and from a serial string under the key rateRecords.
 */
package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class RateBucket implements SerialStringable {

  private static final MuEnvironment context = MuEnvironment.get("RateBucket");

  public RateBucket() {
    this.records = new ArrayList();
  }

  public List getRecords() {
    return records;
  }

  /**
   * Sorts with ModTsDescComparator first, then drops the element at index 3 when four are held, so
   * the list never exceeds four. The new record is appended after the sort and stays last until
   * the next call sorts again.
   */
  public void addRecord(RateRecord record) {
    Collections.sort(records, new ModTsDescComparator(this));
    if (records.size() == 4) {
      records.remove(3);
    }
    records.add(record);
  }

  public void setRecords(List records) {
    this.records = records;
  }

  private List records;

  /**
   * Each record becomes one entry through its own toSerialArray, in list order.
   */
  JsonArray toJsonArray(String serviceType) {

    JsonArray rateRecordArray = new JsonArray();
    for(Object recordObj: this.getRecords()) {
      RateRecord record = (RateRecord) recordObj;
      rateRecordArray.add( record.toSerialArray(serviceType));
    }

    return rateRecordArray;
  }

  @Override
  public String toSerialString() {

    Json json = new Json();
    json.put("rateRecords", this.records);

    return json.toString();
  }

  @Override
  public void fromSerialString(String strValue) {

    Json json = context.string.toJson(strValue);
    this.records = json.optList("rateRecords", RateRecord.class);
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("RateBucket{");
    sb.append("rateRecords: [").append(context.collection.join(records, ",")).append("]");
    sb.append('}');
    return sb.toString();
  }
}
