/*
 * Callback interface whose single method receives a changed RuleSet.
 */
package au.com.melmeren.point.background;

import au.com.melmeren.ruleEngine.model.rule.RuleSet;

public interface RuleSetListener {

  void onRuleSetChanged(RuleSet ruleSet);

}
