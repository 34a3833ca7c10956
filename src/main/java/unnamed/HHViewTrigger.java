/*
 * Animates a view either when a rule checker allows it or after a delay read from the view's
 * attributes. init turns the attributes into config and must run before triggerView. Without a
 * checker, triggerView schedules a timeout whose id is kept in ruleTaskId, and the matching
 * successful onResponse later plays the animation. With a checker, triggerView plays the animation
 * at once when checkRules returns true.
 */
package unnamed;

import android.content.res.TypedArray;
import android.view.View;
import android.view.animation.Animation;

import in.zalridor.mu.ds.Json;

public final class HHViewTrigger {

  private static final MuEnvironment log = MuEnvironment.get("HHWorker");
  private TypedArray attributes;
  View view;
  private Json config;
  private HHViewRuleChecker rules;
  private int ruleTaskId;

  public HHViewTrigger(View view, TypedArray attributes) {
    this.view = view;
    this.attributes = attributes;
  }

  public void init() {

    AnimationDataFactory factory = AnimationDataFactory.newInstance();
    config = factory.prepareData(attributes);
  }

  //Trigger the view
  public void triggerView(int repeats) {

    if (rules == null) {
      scheduleTrigger(repeats);
      return;
    }

    if (rules.checkRules()) {
      playAnimation();
    }
  }

  protected void onResponse(int requestId, ResponseCode responseCode, Json responseJson) {

    if (responseCode != ResponseCode._SUCCESS_) {
      log.log.warn("onResponse {} {} {}", requestId, responseCode, responseJson);
      return;
    }

    log.log.trace("onResponse {} {} {}", requestId, responseCode, responseJson);

    if (requestId == ruleTaskId) {
      playAnimation();
    }
  }

  private void scheduleTrigger(int repeats) {

    // ruleDef is absent when the factory stored no rule, that is, when the delay attribute was
    // missing or not positive.
    Json rule = config.optNewJson("rule");
    String ruleDef = rule.optString("ruleDef", null);
    log.asserT(log.string.isNotBlank(ruleDef), "Rule definition is null");

    switch (ruleDef) {

      case "triggerAfterSecs":
        int ruleValue = rule.optInt("ruleVal", 0);
        // ruleVal holds seconds, so 5 is passed as 5000; appending the current time makes each
        // task name distinct.
        ruleTaskId = log.asyncBus.setTimeout(log, this,
            ("triggerSecsTaskId" + log.date.getTime()), ruleValue * 1000L);
        break;

      default:
        log.asserT(false, "Invalid Rule definition: {}", ruleDef);
        break;
    }
  }

  private void playAnimation() {

    // Views that cannot take focus are never animated; the listener added below clears focus when
    // the animation ends.
    if (!view.isFocusable())
      return;

    AnimationType type = AnimationType.getType(config.optString("animType", null));
    Animation animation = ViewAnimations.getActiveViewAnimation(type);
    animation.setAnimationListener(new FocusClearAnimationListener(this));
    this.view.startAnimation(animation);
  }

    public void setHHViewListener(HHViewRuleChecker rules) {
        this.rules = rules;
    }

}// end of class HHViewTrigger
