/*
 * Turns a view's styled attributes into a Json config holding the animation type and, when a
 * positive trigger delay is set, a timed rule.
 */
package unnamed;

import android.content.res.TypedArray;

import in.zalridor.mu.ds.Json;

public final class AnimationDataFactory {

  public static AnimationDataFactory newInstance() {
    return new AnimationDataFactory();
  }

  public Json prepareData(TypedArray attrs) {

    // The MIN_VALUE default marks a missing attribute; it, zero and negatives all fail the check
    // below, so no rule is stored.
    int triggerAfterSecs = attrs.getInteger(R.styleable.muAttributes_triggerAfterSecs,
        Integer.MIN_VALUE);

    String animType = attrs.getString(R.styleable.muAttributes_animationType);

    Json config = new Json();
    Json rule = new Json();

    config.put("animType", animType);

    if (triggerAfterSecs > 0) {

      rule.put("ruleDef", "triggerAfterSecs");
      rule.put("ruleVal", triggerAfterSecs);
      config.put("rule", rule);
    }

    return config;
  }

}
