/*
 * Pairs a numeric rate with a RatePulse and round-trips both through a Json string, with the pulse
 * stored as its value string. equals and hashCode use both fields.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

class Rate implements SerialStringable {

  private static final MuEnvironment context = MuEnvironment.get("Rate");

  /**
   * Leaves pulse null until fromSerialString fills it; the public constructor asserts that pulse
   * is not null.
   */
  private Rate() {
  }

  public Rate( double value, RatePulse pulse ) {
    context.asserT( pulse != null, "pulse cannot be null");
    this.value = value;
    this.pulse = pulse;
  }

  public double getValue() {
    return value;
  }

  public RatePulse getPulse() {
    return pulse;
  }

  private double value;
  private RatePulse pulse;

  @Override
  public String toSerialString() {

    Json json = new Json();
    json.put("value", this.value);
    json.put("pulse", this.pulse.value);

    return json.toString();
  }

  @Override
  public void fromSerialString(String strValue) {

    Json json = context.string.toJson(strValue);
    this.value = json.optDouble("value", null);
    this.pulse = RatePulse.fromValue(json.optString("pulse", null));
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Rate rate = (Rate) o;

    // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0.
    return Double.compare(rate.value, value) == 0 && pulse == rate.pulse;
  }

  @Override
  public int hashCode() {
    long temp;
    temp = Double.doubleToLongBits(value);
    // Folds the 64 value bits into an int, giving the same result as Double.hashCode.
    int result = (int) (temp ^ (temp >>> 32));
    result = 31 * result + (pulse != null ? pulse.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("Rate{");
    sb.append("value: ").append(value);
    sb.append(", pulse: ").append(pulse);
    sb.append('}');
    return sb.toString();
  }
}
