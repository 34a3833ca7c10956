/*
 * Decides whether an HHViewTrigger animates now: a true checkRules result plays the animation.
 */
package unnamed;

public interface HHViewRuleChecker {

    boolean checkRules();
}
