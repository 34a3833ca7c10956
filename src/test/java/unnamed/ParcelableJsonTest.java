package unnamed;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;
import in.zalridor.bi.base.ParcelableJson;
import in.zalridor.bi.base.ParcelableJsonArray;
import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelableJsonTest {

  private static Json sample() {
    Json sim = new Json("{\"serial\":\"8991000900123456789\",\"slot\":1,\"live\":true,"
        + "\"plan\":{\"text\":\"Rs 199 \\\"unlimited\\\" \u20b9 data\",\"rc\":199.5},\"tags\":[\"a\",2],\"none\":null}");
    sim.put("responseCode", ResponseCode._SUCCESS_);
    return sim;
  }

  /** A Bundle argument, as RechargeAdvisorDialog passes its sim, and the bridge's marshalled bytes: types stay. */
  @Test
  public void jsonComesBackFromAParcel() {
    Bundle args = new Bundle();
    args.putParcelable("sim", new ParcelableJson(sample()));
    Parcel parcel = Parcel.obtain();
    args.writeToParcel(parcel, 0);
    parcel.setDataPosition(0);
    Bundle read = parcel.readBundle(ParcelableJson.class.getClassLoader());
    parcel.recycle();

    assertEquals(sample(), ((ParcelableJson) read.getParcelable("sim")).toJson());
    assertEquals(sample(), ParcelableJson.unmarshall(new ParcelableJson(sample()).marshall()).toJson());
  }

  @Test
  public void jsonArrayComesBackFromAParcel() {
    JsonArray list = new JsonArray("[{\"rc\":10},\"x\\ny\",3,false]");
    Parcel parcel = Parcel.obtain();
    parcel.writeParcelable(new ParcelableJsonArray(list), 0);
    parcel.setDataPosition(0);
    ParcelableJsonArray read = parcel.readParcelable(ParcelableJsonArray.class.getClassLoader());
    parcel.recycle();

    assertEquals(new JsonArray("[{\"rc\":10},\"x\\ny\",3,false]"), read.toJsonArray());
  }
}
