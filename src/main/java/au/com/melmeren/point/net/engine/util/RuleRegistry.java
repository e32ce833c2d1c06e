/*
 * Keeps lists of rules per target, matching targets by reference identity rather than equals.
 */
package au.com.melmeren.point.net.engine.util;

import au.com.melmeren.ruleEngine.model.rule.Rule;

import java.util.ArrayList;
import java.util.IdentityHashMap;

public class RuleRegistry
{
    private IdentityHashMap<Object, ArrayList<Rule>> rulesByTarget = new IdentityHashMap<>();

    /**
     * For an unknown target this returns a new empty list that is not stored, so adding to it
     * registers nothing; for a known target it returns the stored list itself.
     */
    public ArrayList<Rule> getRules(final Object target)
    {
        ArrayList<Rule> ruleList = rulesByTarget.get(target);
        if (ruleList == null)
            ruleList = new ArrayList<>();
        return ruleList;
    }

    /**
     * Appends to the target's list, creating and storing it on first use; duplicate rules are
     * kept.
     */
    public void addRule(final Object target, final Rule rule)
    {
        ArrayList<Rule> ruleList = rulesByTarget.get(target);
        if (ruleList == null)
            ruleList = new ArrayList<>();
        ruleList.add(rule);
        rulesByTarget.put(target, ruleList);
    }
}
